/*
 * Edits one prompt row. onCreate fills the two fields from the "model" extra when one is passed.
 * The save button checks the title, then inserts or updates through PromptDao and closes the
 * screen. The import button opens a picker for plain text. onActivityResult copies the picked
 * document to a file with UriUtils and loads it as the body; when the title is still empty, it
 * takes the title from the file name.
 */
package com.milanix.promptword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.milanix.promptword.data.PromptDao;
import com.milanix.promptword.data.PromptItem;
import com.milanix.promptword.util.AppLogger;
import com.milanix.promptword.util.UriUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Editor for one prompt. Without the "model" extra it writes a new row, with it it changes that
 * row. The text can be imported from a picked text document.
 */
public class ComposeActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "ComposeActivity";
    /**
     * Request code matched in onActivityResult, so results for any other request are ignored.
     */
    private static final int REQUEST_IMPORT = 1001;

    private EditText titleView;
    private EditText contentView;
    /**
     * Null while composing a new prompt; otherwise it is the row being edited, and save sends its
     * other fields back as they arrived.
     */
    private PromptItem mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_layout);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.description);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.import_btn).setOnClickListener(this);

        // An absent extra yields null, which makes save insert rather than update.
        mItem = getIntent().getParcelableExtra("model");
        if (mItem != null) {
            titleView.setText(mItem.getTitle());
            contentView.setText(mItem.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.save_btn:
                save();
                break;
            case R.id.import_btn:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("text/plain");
                // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream,
                // which the copy in onActivityResult needs.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_IMPORT);
                break;
        }
    }

    /**
     * The title names the exported file, so an empty one is refused. A new prompt gets the current
     * time as its creation and last play time, so it heads the list.
     */
    private void save() {
        // Trimming means a title of only spaces counts as empty, and the stored title carries no
        // outer spaces; the body below is kept as typed, even when empty.
        String title = titleView.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, R.string.title_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        PromptDao dao = new PromptDao(this);
        if (mItem == null) {
            PromptItem item = new PromptItem();
            item.setTitle(title);
            item.setDescription(contentView.getText().toString());
            item.createTime = System.currentTimeMillis();
            // Both times come from one clock reading, so the new row's play time equals its
            // creation time.
            item.lastPlayTime = item.createTime;
            dao.insertPrompt(item);
        } else {
            mItem.setTitle(title);
            mItem.setDescription(contentView.getText().toString());
            dao.updatePrompt(mItem);
        }
        // Only reached after a write; a refused title leaves the screen open.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMPORT || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = UriUtils.copyUriToFile(this, data.getData());
        if (path == null) {
            Toast.makeText(this, R.string.import_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            File file = new File(path);
            // The whole file is decoded as UTF-8 and replaces the body; a failing read throws
            // before setText, leaving the body as it was.
            contentView.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (TextUtils.isEmpty(titleView.getText().toString().trim())) {
                String name = file.getName();
                // Only the last extension is dropped: "opening speech.txt" has its dot at 14 and
                // gives "opening speech"; a leading dot (index 0) or no dot (-1) keeps the full
                // name.
                int dot = name.lastIndexOf('.');
                titleView.setText(dot > 0 ? name.substring(0, dot) : name);
            }
        } catch (Exception e) {
            AppLogger.info(TAG, "import failed: " + e);
            Toast.makeText(this, R.string.import_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
