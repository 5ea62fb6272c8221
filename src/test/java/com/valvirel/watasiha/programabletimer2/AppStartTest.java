/*
 * Launches the app through Host the way the launcher does on a fresh install. It then checks that
 * MainActivity lies at the bottom of the activity stack and that the list of lists on top shows
 * exactly two seeded rows, one of them containing "pomodoro".
 */
package com.valvirel.watasiha.programabletimer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** README's start: the app as the launcher starts it on a fresh install. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void freshInstallOpensMainScreenThenTheListOfListsWithTheSeededLists() {
        Host host = new Host();
        // With this on, Host also draws each screen it shows into a numbered PNG under target/.
        host.savePictures = true;
        host.launch();
        assertEquals("MainActivity", host.stack.get(0).get().getClass().getSimpleName());
        Activity lists = host.top(TaskListListActivity.class);
        StringBuilder texts = new StringBuilder();
        Host.collectTexts(lists.findViewById(R.id.lists), texts);
        assertTrue(texts.toString(), texts.toString().contains("pomodoro"));
        assertEquals(2, ((android.view.ViewGroup) lists.findViewById(R.id.lists)).getChildCount());
    }
}
