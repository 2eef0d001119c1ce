/*
 * Robolectric tests that the Dialog plug-in reports button clicks and cancels to its click
 * callback, and list picks to its multi-choice callback. Each test shows a dialog, acts on the
 * latest one, and runs the main looper, because the message reaches Unity only then.
 */
package com.vw.plugins.dialog;

import static com.vw.plugins.UnityHost.idle;
import static com.vw.plugins.UnityHost.received;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.vw.plugins.UnityHost;
import com.vw.plugins.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private Dialog dialog;

    @Before
    public void createPlugin() {
        dialog = UnityHost.listen(new Dialog(UnityHost.launch(UnityPlayerActivity.class, null).get()));
        dialog.setClickCallback("OnClick");
        dialog.setMultiChoiceCallback("OnChoice");
    }

    private static AlertDialog shown() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertButtonReachesClickCallback() {
        dialog.showAlert("Title", "Message", "Yes", "No", true);
        shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // The negative button's id is -2.
        assertEquals(Arrays.asList("OnClick: -2"), received());
    }

    @Test
    public void buttonIdsAndCancel() {
        // The six-argument form adds a third button, which is clicked below as the neutral one.
        dialog.showAlert("Title", "Message", "Yes", "Later", "No", true);
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog.showAlert("Title", "Message", "Yes", "Later", "No", true);
        shown().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        dialog.showAlert("Title", "Message", "OK", true);
        shown().cancel();
        idle();

        // Positive is -1, neutral is -3, and a cancel sends 9999.
        assertEquals(Arrays.asList("OnClick: -1", "OnClick: -3", "OnClick: 9999"), received());
    }

    private static void pick(int position) {
        ListView list = shown().getListView();
        // The child view at the position is clicked, with the position also used as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void listPicksReachMultiChoiceCallback() {
        String[] items = {"a", "b", "c"};
        dialog.showList("Title", items, true);
        // A plain list sends the picked index together with true.
        pick(2);
        // -1 is passed as the checked item.
        dialog.showSingleChoiceList("Title", items, -1, "OK", "Cancel", true);
        pick(0);
        dialog.showMultiChoiceList("Title", items, new boolean[3], "OK", "Cancel", true);
        // Picking the same item twice toggles it on and then off.
        pick(1);
        pick(1);

        assertEquals(Arrays.asList("OnChoice: 2,true", "OnChoice: 0,true", "OnChoice: 1,true", "OnChoice: 1,false"),
                received());
    }
}
