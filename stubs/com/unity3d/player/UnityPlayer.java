/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, which can't be had here. UnitySendMessage
 * prints each message as one line and keeps it, in order, for the example and the tests to read.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
    /** Each message sent, as {gameObject, methodName, message}. */
    public static final List<String[]> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        System.out.println(gameObject + "." + methodName + ": " + message);
        MESSAGES.add(new String[]{gameObject, methodName, message});
    }
}
