/*
 * Tests the dial pad screen key by key, and the dial home-screen widget. Key taps build the number
 * shown in numberPhoneTextView, and the call, SMS and contacts buttons turn that text into
 * intents. The widget test uses Robolectric's app widget shadow to click the widget's root view
 * before and after runtime permissions are granted.
 */
package com.quadanex.oldery.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.quadanex.oldery.MainActivity;
import com.quadanex.oldery.R;
import com.quadanex.oldery.TestSupport;
import com.quadanex.oldery.contacts.ContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class DialTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.openSettings();
        // Drops intents started while opening settings, so each read below sees only this test's
        // starts.
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        TestSupport.installDialer();
    }

    @Test
    public void keysBuildTheNumberAndCallSmsAndContactsUseIt() {
        DialPhoneActivity activity = Robolectric.buildActivity(DialPhoneActivity.class).setup().get();
        TextView number = activity.findViewById(R.id.numberPhoneTextView);

        // With no digits entered, call starts nothing and delete leaves the text empty.
        activity.findViewById(R.id.buttonCallLinearLayout).performClick();
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
        activity.findViewById(R.id.buttonDeleteLinearLayout).performClick();
        assertEquals("", number.getText().toString());

        // The plus key comes first, so these thirteen taps produce +3460125789*#. The two deletes
        // then strip the last two characters, # and *.
        int[] keys = {R.id.buttonMasLinearLayout, R.id.button3LinearLayout, R.id.button4LinearLayout,
                R.id.button6LinearLayout, R.id.button0LinearLayout, R.id.button1LinearLayout, R.id.button2LinearLayout,
                R.id.button5LinearLayout, R.id.button7LinearLayout, R.id.button8LinearLayout, R.id.button9LinearLayout,
                R.id.buttonAstericoLinearLayout, R.id.buttonSharpLinearLayout};
        for (int key : keys) activity.findViewById(key).performClick();
        assertEquals("+3460125789*#", number.getText().toString());
        activity.findViewById(R.id.buttonDeleteLinearLayout).performClick();
        activity.findViewById(R.id.buttonDeleteLinearLayout).performClick();
        assertEquals("+3460125789", number.getText().toString());

        activity.findViewById(R.id.buttonCallLinearLayout).performClick();
        Intent call = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part is the number as typed, plus sign included.
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+3460125789", call.getData().getSchemeSpecificPart());
        activity.findViewById(R.id.buttonSMSLinearLayout).performClick();
        assertEquals("smsto:+3460125789", shadowOf(TestSupport.app()).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.buttonContactsLinearLayout).performClick();
        assertEquals(ContactsActivity.class.getName(), TestSupport.startedClass());

        // A long press on delete clears the whole number at once.
        activity.findViewById(R.id.buttonDeleteLinearLayout).performLongClick();
        assertEquals("", number.getText().toString());

        // Typing 1, # and 2 in that order must give a call URI that keeps # inside the number
        // rather than splitting it off as a fragment.
        for (int key : new int[]{R.id.button1LinearLayout, R.id.buttonSharpLinearLayout, R.id.button2LinearLayout}) {
            activity.findViewById(key).performClick();
        }
        activity.findViewById(R.id.buttonCallLinearLayout).performClick();
        assertEquals("1#2", shadowOf(TestSupport.app()).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    public void widgetOpensTheDialPadOrTheAppWithoutCallPermission() {
        // createWidget inflates the given layout for the provider, so getViewFor returns views
        // that can be clicked.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(TestSupport.app()));
        int id = widgets.createWidget(WidgetDialAppWidgetProvider.class, R.layout.activity_widgetdial);

        // Before runtime permissions are granted, the widget opens MainActivity. After they are
        // granted, the same click opens the dial pad.
        widgets.getViewFor(id).findViewById(R.id.rootLinearLayout).performClick();
        TestSupport.idle();
        Intent opened = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        TestSupport.grantRuntimePermissions();
        widgets.getViewFor(id).findViewById(R.id.rootLinearLayout).performClick();
        TestSupport.idle();
        assertEquals(DialPhoneActivity.class.getName(), TestSupport.startedClass());
    }
}
