/*
 * Drives MainActivity and the screens it starts through Robolectric, with rows seeded straight
 * into the database. The list loads off the main thread, so startMain and returnToList wait on the
 * size of main.prompts. titleAt and rowView lay the RecyclerView out at a fixed 320 by 480 pixels
 * so view holders exist to read or click. Started activities are taken from the shadow and built
 * by hand, and sheet tests find their buttons by text in the decor view.
 */
package com.milanix.promptword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milanix.promptword.data.PromptDao;
import com.milanix.promptword.data.PromptItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The list screen and what it opens: search, select, editor, row sheet, import, export, play. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private void startMain(int rows) throws InterruptedException {
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The rows arrive from a worker thread, so the count must be polled rather than read right
        // after setup.
        waitFor(() -> main.prompts.size() == rows);
    }

    private String titleAt(int position) {
        RecyclerView list = main.findViewById(R.id.listview);
        // Without a measure and layout pass the RecyclerView binds no rows; only positions that
        // fit in 480 pixels get a view holder, otherwise the lookup below gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private View rowView(int position, int id) {
        // Called only for its layout pass, which makes the holder exist.
        titleAt(position);
        RecyclerView list = main.findViewById(R.id.listview);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Reloads the list as a return from another screen does. */
    private void returnToList(int rows) throws InterruptedException {
        // Cleared first so the wait below needs a fresh load; with the old list the size would
        // already match.
        main.prompts.clear();
        // Relies on the screen reloading its rows on resume.
        controller.pause().resume();
        waitFor(() -> main.prompts.size() == rows);
    }

    @Test
    public void listShowsRowsMostRecentlyPlayedFirst() throws Exception {
        // Play time 2000 is newer than 1000, so the later row is shown first.
        addPrompt("older", "a", 1000);
        addPrompt("newer", "b", 2000);
        startMain(2);
        assertEquals("newer", titleAt(0));
        assertEquals("older", titleAt(1));
    }

    @Test
    public void searchFiltersByTitleAndBackClosesIt() throws Exception {
        addPrompt("morning news", "a", 1000);
        addPrompt("evening show", "b", 2000);
        startMain(2);
        main.findViewById(R.id.serch).performClick();
        EditText search = main.findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, search.getVisibility());

        search.setText("news");
        // the search thread hands its rows to the main thread, which alone changes the list
        for (int i = 0; i < 300 && !main.handler.hasMessages(1000); i++) {
            Thread.sleep(10);
        }
        assertEquals(2, main.prompts.size());
        waitFor(() -> main.prompts.size() == 1);
        assertEquals("morning news", titleAt(0));
        // An empty search brings all rows back.
        search.setText("");
        waitFor(() -> main.prompts.size() == 2);

        // A back key while searching hides the search field and shows the title again.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.beam_title).getVisibility());
    }

    @Test
    public void tappingRowSelectsOneAtATimeAndTappingAgainClears() throws Exception {
        addPrompt("one", "a", 1000);
        addPrompt("two", "b", 2000);
        startMain(2);
        // Row 0 is "two", the newer one; tapping row 1 moves the single selection there and clears
        // the flag on row 0.
        rowView(0, R.id.item_all).performClick();
        assertEquals("two", main.selectedPrompts.get(0).getTitle());
        rowView(1, R.id.item_all).performClick();
        assertEquals(1, main.selectedPrompts.size());
        assertEquals("one", main.selectedPrompts.get(0).getTitle());
        assertFalse(main.prompts.get(0).selected);
        rowView(1, R.id.item_all).performClick();
        assertTrue(main.selectedPrompts.isEmpty());
    }

    @Test
    public void newPromptSavedInEditorHeadsTheList() throws Exception {
        addPrompt("old", "a", 1000);
        startMain(1);
        // The add button starts ComposeActivity with no extra, so saving inserts a row.
        main.findViewById(R.id.add).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), intent.getComponent().getClassName());
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
        ((EditText) compose.findViewById(R.id.title)).setText("fresh");
        ((EditText) compose.findViewById(R.id.description)).setText("hello world");
        compose.findViewById(R.id.save_btn).performClick();
        assertTrue(compose.isFinishing());

        // The new row gets the current time as its play time, far above 1000, so it heads the
        // list.
        returnToList(2);
        assertEquals("fresh", titleAt(0));
        assertEquals("hello world", main.prompts.get(0).getDescription());
    }

    @Test
    public void editorRefusesEmptyTitle() {
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class).setup().get();
        compose.findViewById(R.id.save_btn).performClick();
        assertFalse(compose.isFinishing());
        assertEquals(compose.getString(R.string.title_empty), ShadowToast.getTextOfLatestToast());
        // The refused save writes nothing.
        assertEquals(0, count());
    }

    private int count() {
        // Counts rows straight from the table prot, apart from the screen's list.
        Cursor cursor = new PromptDao(RuntimeEnvironment.getApplication()).dbHelper.getReadableDatabase()
                .rawQuery("select count(*) from prot", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private View openSheet() throws Exception {
        rowView(0, R.id.edit_btn).performClick();
        // The sheet's fragment is added asynchronously, so its presence is polled.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("actionSheet") != null);
        return main.getWindow().getDecorView();
    }

    @Test
    public void rowSheetShowsDetailsAndEditUpdatesTheRow() throws Exception {
        addPrompt("speech", "abc", 0);
        startMain(1);
        View decor = openSheet();
        assertNotNull(findText(decor, "文档名称：speech"));
        // Creation time 0 is the epoch, so the date line shows 1970-01-01.
        assertNotNull(findText(decor, "创建日期：1970-01-01"));
        assertNotNull(findText(decor, "文档字数：9"));

        // Edit reaches the listener with id 1, and the list screen starts ComposeActivity with the
        // row as its extra, so the title field is prefilled.
        findText(decor, main.getString(R.string.edit)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
        EditText title = compose.findViewById(R.id.title);
        assertEquals("speech", title.getText().toString());
        title.setText("talk");
        compose.findViewById(R.id.save_btn).performClick();

        waitFor(() -> main.getFragmentManager().findFragmentByTag("actionSheet") == null);
        returnToList(1);
        assertEquals("talk", titleAt(0));
        // Only the title changed; the body comes back unchanged.
        assertEquals("abc", main.prompts.get(0).getDescription());
    }

    @Test
    public void rowSheetDeleteRemovesTheTappedRow() throws Exception {
        addPrompt("keep", "a", 1000);
        addPrompt("drop", "b", 2000);
        startMain(2);
        // a reload leaves open the database that the main thread deletes on
        SQLiteDatabase db = main.dao.dbHelper.getWritableDatabase();
        returnToList(2);
        assertTrue(db.isOpen());
        View decor = openSheet();
        // Row 0 is "drop", the newer one, so only "keep" should remain in the list and the table.
        findText(decor, main.getString(R.string.delete)).performClick();
        waitFor(() -> main.prompts.size() == 1);
        assertEquals("keep", titleAt(0));
        assertEquals(1, count());
    }

    @Test
    public void rowSheetClosesOnCancelAndOnTapOutside() throws Exception {
        addPrompt("one", "a", 1000);
        startMain(1);
        View decor = openSheet();
        // Cancel has tag 0, so it closes the sheet without reaching the listener.
        findText(decor, main.getString(R.string.cancel)).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentByTag("actionSheet") == null);
        // Closing removes the sheet's views from the decor view, so its lines are no longer found.
        assertNull(findText(decor, "文档名称：one"));

        decor = openSheet();
        // The line's parent is the panel and the panel's parent is the root FrameLayout, whose
        // child 0 is the dimmed background; the sheet closing here shows the list screen enables
        // closing by an outside tap.
        View background = ((android.view.ViewGroup) findText(decor, "文档名称：one").getParent().getParent()).getChildAt(0);
        background.performClick();
        waitFor(() -> main.getFragmentManager().findFragmentByTag("actionSheet") == null);
        // Neither cancel nor the outside tap deletes the row.
        assertEquals(1, count());
    }

    @Test
    public void importFillsTheEditorFromAPickedDocument() {
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class).setup().get();
        compose.findViewById(R.id.import_btn).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("text/plain", pick.getType());

        Uri uri = Uri.parse("content://docs/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(OpenableColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"opening speech.txt"}});
        // The cursor supplies the display name, and the registered stream supplies the bytes the
        // import copies for this uri.
        shadowOf(compose.getContentResolver()).setCursor(uri, cursor);
        shadowOf(compose.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("第一行\nsecond line".getBytes(StandardCharsets.UTF_8)));
        shadowOf(compose).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals("第一行\nsecond line", ((EditText) compose.findViewById(R.id.description)).getText().toString());
        // The body keeps the UTF-8 text with its line break; the title is the display name without
        // ".txt".
        assertEquals("opening speech", ((EditText) compose.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void exportWritesSelectedPromptAsTextFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addPrompt("notes", "line one\nline two", 1000);
        startMain(1);

        main.findViewById(R.id.export_btn).performClick();
        // Export without a selection only shows a toast.
        assertEquals("请选择条目", ShadowToast.getTextOfLatestToast());

        rowView(0, R.id.item_all).performClick();
        main.findViewById(R.id.export_btn).performClick();
        // The file is named after the title in the storage root and holds the title, a line break,
        // then the body.
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        assertEquals("notes\nline one\nline two", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // a folder in the file's place, or no storage: nothing is written, and no toast says done
        assertTrue(file.delete() && file.mkdir());
        main.findViewById(R.id.export_btn).performClick();
        // The folder makes the write fail, and the failure toast takes the place of the success
        // one.
        assertEquals("导出失败", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        main.findViewById(R.id.export_btn).performClick();
        // Unmounted storage is refused before any write.
        assertEquals("sdcard不可读写", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWithoutPermissionAsksForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startMain(0);
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.export_btn).performClick();
        // The denied permission is requested when export is pressed.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("导入导出功能需要有读写sdcard权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playOpensSelectedOrFirstPromptAndNothingWhenEmpty() throws Exception {
        startMain(0);
        main.findViewById(R.id.play_rb).performClick();
        // With no rows, play starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        addPrompt("first", "a", 2000);
        addPrompt("second", "b", 1000);
        returnToList(2);
        // With nothing selected, play opens the first row, "first", which is the newer of the two.
        main.findViewById(R.id.play_rb).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScrollActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("first", ((PromptItem) intent.getParcelableExtra("model")).getTitle());

        rowView(1, R.id.item_all).performClick();
        // A selected row is played instead of the first one.
        main.findViewById(R.id.play_rb).performClick();
        assertEquals("second", ((PromptItem) shadowOf(main).getNextStartedActivity().getParcelableExtra("model")).getTitle());
    }
}
