/*
 * Checks that the two custom widgets take their values from XML attributes, using attribute sets
 * built by Robolectric with a plain activity as context. It also checks that a language row built
 * without attributes has the same child views.
 */
package com.bralarix.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.ui.MyLanguageView;
import com.bralarix.fastcharging.ui.MySwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StyleableAttrsTest {
    @Test
    public void widgetsReadTheirXmlAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet languageAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.languageTitle, "Français")
                .addAttribute(R.attr.checked, "true")
                .build();
        MyLanguageView language = new MyLanguageView(activity, languageAttrs);
        assertEquals("Français", ((TextView) language.findViewById(R.id.item_language_text)).getText().toString());
        View status = language.findViewById(R.id.item_language_status);
        // checked="true" makes the status view visible; setState(false) then hides it as
        // INVISIBLE, which keeps its layout space, rather than GONE.
        assertEquals(View.VISIBLE, status.getVisibility());
        language.setState(false);
        assertEquals(View.INVISIBLE, status.getVisibility());
        // A row made in code has the same views.
        MyLanguageView coded = new MyLanguageView(activity);
        coded.setState(true);
        assertEquals(View.VISIBLE, coded.findViewById(R.id.item_language_status).getVisibility());

        // The six-digit colour string is read as opaque red, so the stored int is 0xFFFF0000, with
        // full alpha added.
        MySwitchView onSwitch = new MySwitchView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.checked, "true").addAttribute(R.attr.onColor, "#FF0000").build());
        // Private fields are read by reflection, so renaming checked or onColor in MySwitchView
        // breaks this test.
        assertTrue(ReflectionHelpers.<Boolean>getField(onSwitch, "checked"));
        assertEquals(0xFFFF0000, (int) ReflectionHelpers.<Integer>getField(onSwitch, "onColor"));
    }
}
