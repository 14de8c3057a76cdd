/*
 * Checks that tapping a UITextField whose listener calls showKeyboard puts an EditText into the
 * activity's content and that text committed through it reaches the field's editor. The test finds
 * the EditText in the activity given to Clock, and the field goes through setBounds and init
 * before it is registered with UiManager.
 */
package com.calvora.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calvora.gl.Clock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UITextFieldTest {

    private final UITextField field = new UITextField("name");

    @After
    public void tearDown() {
        field.setHidden(true);
    }

    @Test
    public void tappedFieldTakesTypedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The EditText is looked up in this activity's content, so Clock is given this activity.
        Clock.getInstance().setContext(activity);
        field.setBounds(768, 1000, 100, 0, 600, 120);
        field.init(768, 1000, 600, 120, "Your name", false, true);
        field.setListener(new ClickListener() {
            @Override
            public void onClick(int actionX, int actionY) {
                // The click listener is what opens the keyboard, so the tap below reaches the
                // editor only through it.
                field.editor.showKeyboard();
            }
        });
        UiManager.getInstance().addWidget(field);

        UiManager ui = UiManager.getInstance();
        // The tap is at the field's own position, with an update between down and up.
        ui.dispatchTouchDown(0, 1, field.getX(), field.getY(), 0);
        ui.update();
        ui.dispatchTouchUp(0, 1, field.getX(), field.getY(), 0);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The editor's view is the last child added to the content view.
        EditText input = (EditText) content.getChildAt(content.getChildCount() - 1);
        assertTrue(input.hasFocus());
        // Text committed through the input connection, as a keyboard would send it, must show up
        // in the editor's text.
        input.onCreateInputConnection(new EditorInfo()).commitText("Ava", 1);
        assertEquals("Ava", field.editor.getText());
    }
}
