/*
 * Covers the profile editor against the test server: each field editor saves through the server,
 * and a newly started editor shows the saved values. The editor loads asynchronously, and its
 * scroll view becoming visible is the sign that loading is done. Wheel dialogs are driven with
 * synthetic taps placed a whole number of rows off centre. Child activities (text editor, tag
 * picker) are started by the app, but their results are handed back by hand with receiveResult,
 * because Robolectric does not route results itself.
 */
package com.pelvonor.chat.modules.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.customview.WheelView;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest extends ServerTest {
    /**
     * Each profile row is an included layout, so the value is looked up inside the row by the
     * shared tv_item_content id.
     */
    private static String row(Activity editor, int id) {
        return ((TextView) editor.findViewById(id).findViewById(R.id.tv_item_content)).getText().toString();
    }

    /** Taps the wheel `rows` rows below its middle: that entry comes to the middle. */
    private static void tapWheel(Dialog dialog, int wheelId, int rows) {
        WheelView wheel = dialog.findViewById(wheelId);
        // Rows are taken as 40 dp high. With density 2 and rows = 2, the tap lands 160 px below
        // the wheel's middle; a negative count taps above it.
        float y = wheel.getHeight() / 2f + rows * (wheel.getResources().getDisplayMetrics().density * 40);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap rather than a drag, so the wheel
        // moves by the tapped offset alone.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /**
     * The click shows the dialog through the main looper, so the looper is pumped before the
     * latest dialog is taken; it is the one just opened.
     */
    private static Dialog open(Activity editor, int rowId) {
        editor.findViewById(rowId).performClick();
        TestApp.pump();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void editedFieldsAreSavedOnTheServerAndShownOnTheNextLoad() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000061", "小编");
        User me = server.userByPhone("13800000061");
        Activity editor = TestApp.start(new Intent(main, EditUserInfoActivity.class));
        TestApp.waitUntil(() -> editor.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("小编", row(editor, R.id.layout_name));
        // A new user has no height, shown as the placeholder text.
        assertEquals("未填写", row(editor, R.id.layout_height));

        Dialog height = open(editor, R.id.layout_height);
        // Two rows below the default entry is expected to be 165cm; the value must appear both on
        // the row and in the server record.
        tapWheel(height, R.id.wheel_view, 2);
        height.findViewById(R.id.tv_ok).performClick();
        TestApp.waitUntil(() -> "165cm".equals(row(editor, R.id.layout_height)));
        assertEquals("165cm", me.extra.getString("height"));

        Dialog city = open(editor, R.id.layout_city);
        // Three rows down on the province wheel and one on the city wheel are expected to select
        // 广东 / 深圳.
        tapWheel(city, R.id.wv_province, 3);
        tapWheel(city, R.id.wv_city, 1);
        city.findViewById(R.id.tv_ok).performClick();
        TestApp.waitUntil(() -> "深圳".equals(row(editor, R.id.layout_city)));
        assertEquals("广东", me.extra.getString("province"));

        // The old birthday is kept so the wait can detect the server-side change; birthdays are
        // epoch seconds.
        long before = me.birthday;
        Dialog birthday = open(editor, R.id.layout_birthday);
        // One row above the middle of the year wheel selects the previous year; month and day are
        // not asserted.
        tapWheel(birthday, R.id.wv_year, -1);
        birthday.findViewById(R.id.tv_ok).performClick();
        TestApp.waitUntil(() -> me.birthday != before);
        // Both values are converted in the system zone, so the year comparison matches what the
        // device would show.
        assertEquals(java.time.Instant.ofEpochSecond(before).atZone(java.time.ZoneId.systemDefault()).getYear() - 1,
                java.time.Instant.ofEpochSecond(me.birthday).atZone(java.time.ZoneId.systemDefault()).getYear());

        // a photo: the picker hands over the newest picture on the device, which is uploaded
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A blank 200×200 PNG in the public pictures folder is the newest image the picker can
        // hand over.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "album.png"));
        ViewGroup strip = editor.findViewById(R.id.ll_container);
        // The last child of the photo strip opens the picker.
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        TestApp.waitUntil(() -> me.extra.getJSONArray("photos") != null && me.extra.getJSONArray("photos").size() == 1);
        // After one upload the strip is expected to hold three children, a count checked again
        // after the reload.
        TestApp.waitUntil(() -> strip.getChildCount() == 3);

        editor.findViewById(R.id.cl_tags).performClick();
        Activity tags = TestApp.next(editor);
        ViewGroup chips = tags.findViewById(R.id.rvTags);
        TestApp.waitUntil(() -> chips.getChildCount() > 0);
        // The first chip is expected to be 旅行, the tag asserted after the reload.
        chips.getChildAt(0).findViewById(R.id.tv_tag).performClick();
        tags.findViewById(R.id.tv_bar_right).performClick();
        TestApp.waitUntil(tags::isFinishing);
        // The tag result is delivered by hand so the editor's onActivityResult fills and shows its
        // tag list.
        shadowOf(editor).receiveResult(new Intent(editor, EditUserTagsActivity.class), Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rv_tags).getVisibility());

        // A second editor instance has no local state, so these assertions read what the server
        // returned.
        Activity again = TestApp.start(new Intent(main, EditUserInfoActivity.class));
        TestApp.waitUntil(() -> again.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("165cm", row(again, R.id.layout_height));
        assertEquals("深圳", row(again, R.id.layout_city));
        assertEquals(3, ((ViewGroup) again.findViewById(R.id.ll_container)).getChildCount());
        TestApp.waitUntil(() -> ((ViewGroup) again.findViewById(R.id.rv_tags)).getChildCount() == 1);
        assertEquals("旅行", ((TextView) ((ViewGroup) again.findViewById(R.id.rv_tags)).getChildAt(0).findViewById(R.id.tv_tag)).getText().toString());
    }

    @Test
    public void nicknameAndSignatureEditorsRefuseEmptyAndSaveOnTheServer() {
        Activity main = TestApp.newUserAtMain(server, "13800000062", "小编");
        User me = server.userByPhone("13800000062");
        main.findViewById(R.id.tv_tab_me).performClick();
        // On the "me" tab, tv_picture is the entry that opens the profile editor.
        main.findViewById(R.id.tv_picture).performClick();
        Activity editor = TestApp.next(main);
        TestApp.waitUntil(() -> editor.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);

        edit(editor, R.id.layout_name, "小编", "大编", "请输入昵称");
        assertEquals("大编", row(editor, R.id.layout_name));
        assertEquals("大编", me.nickname);
        // A new user has no signature, so its editor starts empty.
        edit(editor, R.id.cl_sign, "", "天天开心", "请输入个性签名");
        assertEquals("天天开心", ((TextView) editor.findViewById(R.id.tv_sign)).getText().toString());
        assertEquals("天天开心", me.extra.getString("sign"));

        // A new main screen is started so that the nickname comes from a fresh load, both on the
        // tab and on the homepage it opens.
        Activity again = TestApp.start(new Intent(main, MainActivity.class));
        again.findViewById(R.id.tv_tab_me).performClick();
        TestApp.waitUntil(() -> "大编".contentEquals(((TextView) again.findViewById(R.id.tv_nickname)).getText()));
        again.findViewById(R.id.cl_userinfo).performClick();
        Activity homepage = TestApp.next(again);
        TestApp.waitUntil(() -> TestApp.visibleTexts(homepage.getWindow().getDecorView()).toString().contains("大编"));
    }

    @Test
    public void theCityDialogOpensAtTheCityJustSaved() {
        Activity main = TestApp.newUserAtMain(server, "13800000063", "小编");
        Activity editor = TestApp.start(new Intent(main, EditUserInfoActivity.class));
        TestApp.waitUntil(() -> editor.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        // The same selection as the save test above; after saving, reopening the dialog must place
        // both wheels at the saved pair, not at the defaults.
        Dialog city = open(editor, R.id.layout_city);
        tapWheel(city, R.id.wv_province, 3);
        tapWheel(city, R.id.wv_city, 1);
        city.findViewById(R.id.tv_ok).performClick();
        TestApp.waitUntil(() -> "深圳".equals(row(editor, R.id.layout_city)));

        Dialog again = open(editor, R.id.layout_city);
        assertEquals("广东", ((WheelView) again.findViewById(R.id.wv_province)).getSelectedText());
        assertEquals("深圳", ((WheelView) again.findViewById(R.id.wv_city)).getSelectedText());
    }

    /** Opens the row's editor, which shows the current value, refuses an empty one and hands the saved one back. */
    private static void edit(Activity editor, int rowId, String current, String value, String emptyRefusal) {
        editor.findViewById(rowId).performClick();
        Activity edit = TestApp.next(editor);
        TextView field = edit.findViewById(R.id.et_content);
        assertEquals(current, field.getText().toString());
        // A single space must count as empty, so the editor is expected to trim before checking
        // and to show the refusal toast while staying open.
        field.setText(" ");
        edit.findViewById(R.id.tv_bar_right).performClick();
        assertEquals(emptyRefusal, ShadowToast.getTextOfLatestToast());
        field.setText(value);
        edit.findViewById(R.id.tv_bar_right).performClick();
        TestApp.waitUntil(edit::isFinishing);
        // The result goes back under the editor's own start intent, so the caller sees the same
        // request it made.
        shadowOf(editor).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }
}
