/*
 * Lists stored prompt rows in a two-column grid, reloading them from the "prot" table on a
 * background thread at each resume and after a delete, and filtering by title as search text
 * changes. Both loaders post their list to the main-looper handler, which refills prompts in place
 * and clears selectedPrompts before notifying the adapter. The adapter reports taps through
 * onSelect and onEdit, and onSelect keeps at most one selected item, which play and export then
 * use. Toolbar radio buttons open setting popups, and export writes selected items as text files
 * on external storage once write permission is held.
 */
package com.milanix.promptword;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milanix.promptword.adapter.PromptListAdapter;
import com.milanix.promptword.data.PromptDao;
import com.milanix.promptword.data.PromptItem;
import com.milanix.promptword.settings.AppInitializer;
import com.milanix.promptword.util.AppLogger;
import com.milanix.promptword.util.CollectionUtils;
import com.milanix.promptword.util.MenuType;
import com.milanix.promptword.view.ActionSheet;
import com.milanix.promptword.view.SettingPopup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener, PromptListAdapter.ItemActionListener, SettingPopup.DismissCallback {
	final static String TAG = MainActivity.class.getSimpleName();


	private RecyclerView recyclerView;
	private PromptListAdapter adapter;
	private ImageView addButton;
	private Button exportButton;
	private TextView beamTitle;
	private EditText searchView;
	private ImageView settingMenu;
	private ImageView searchIcon;
	private RadioButton maxminRadio;
	private RadioButton speedRadio;
	private RadioButton backgroundRadio;
	private RadioButton sightRadio;
	private RadioButton playRadio;

	/**
	 * Background loaders read the rows off the main thread, then post them here, so the lists the
	 * adapter reads change only on the main looper. The message's what value is never read.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The refilled list holds new PromptItem objects, so any old selection would point at
			// rows no longer shown; clearing it keeps play and export on visible items.
			selectedPrompts.clear();
			prompts.clear();
			// Both loaders send a List<PromptItem> as msg.obj, which makes this unchecked cast
			// hold for every message they post.
			prompts.addAll((List<PromptItem>) msg.obj);
            adapter.notifyDataSetChanged();
		}
	};
    /**
     * The adapter holds this same list object as its items, so it must be changed in place;
     * assigning a new list here would leave the grid showing the old one.
     */
    List<PromptItem> prompts= new ArrayList<PromptItem>();
    /**
     * Holds zero or one item, because onSelect clears it before adding.
     */
    List<PromptItem> selectedPrompts= new ArrayList<PromptItem>();

	PromptDao dao;

	/**
	 * Used by both permission requests, each with request code 1000, which
	 * onRequestPermissionsResult checks.
	 */
	private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        AppLogger.info(TAG, "onCreate");
		setContentView(R.layout.activity_main);

		// Status bar colouring needs API 21, where setStatusBarColor first exists.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				//设置状态栏字体为黑色
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
			// On API 24 and later, reflection sets the private semi-transparent status bar colour
			// of the decor view to transparent; if the class or field is absent, the exception is
			// only printed and the white colour below is still applied.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				try {
					Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
					Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
					field.setAccessible(true);
					field.setInt(window.getDecorView(), Color.TRANSPARENT);  //改为透明
				} catch (IllegalAccessException | ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
			int color = ContextCompat.getColor(this, R.color.white);
			window.setStatusBarColor(color);
		}
		recyclerView = findViewById(R.id.listview);
		settingMenu = findViewById(R.id.setting_menu);

		adapter = new PromptListAdapter(this);
		adapter.items = prompts;
		// Two columns per row.
		GridLayoutManager manager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);
		settingMenu.setOnClickListener(this);


		addButton = findViewById(R.id.add);
		searchIcon = findViewById(R.id.serch);
		beamTitle = findViewById(R.id.beam_title);
		searchView = findViewById(R.id.search_view);
		exportButton = findViewById(R.id.export_btn);

		exportButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		searchIcon.setOnClickListener(this);

		adapter.listener = this;
		// The loaders read dao.dbHelper, so dao has to exist before the first load, which comes
		// from onResume or from a text change.
		dao = new PromptDao(this);
		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AppLogger.info(TAG, "---text changed:" + s);
				// Clearing the field restores the full list in last-play order.
				if(TextUtils.isEmpty(s)){
					loadPrompts();
				} else {
					final String search = s.toString();
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<PromptItem> list = new ArrayList<PromptItem>();
							// Typing "ab" gives the pattern "%ab%", which matches any title
							// containing ab; a % or _ the user types acts as a LIKE wildcard. No
							// ordering is passed, so rows come back in the database's own order.
							String[] args = {"%" + search + "%"};
							SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
							Cursor cursor = db.query("prot", null, "title like ? ", args, null, null, null);
							while (cursor.moveToNext()) {
								long id = cursor.getLong(cursor.getColumnIndex("_id"));
								long lastPlayTime = cursor.getLong(cursor.getColumnIndex("last_play_time"));
								long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
								String title = cursor.getString(cursor.getColumnIndex("title"));
								String description = cursor.getString(cursor.getColumnIndex("description"));
								PromptItem item = new PromptItem();
								item.rowId = id;
								item.setTitle(title);
								item.setDescription(description);
								item.lastPlayTime = lastPlayTime;
								item.createTime = createTime;
								list.add(item);
							}
							cursor.close();
							// The what value 1000 is ignored by the handler; only the list
							// matters.
							handler.obtainMessage(1000, list).sendToTarget();
						}
					}).start();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		maxminRadio = findViewById(R.id.maxmin);
		speedRadio = findViewById(R.id.speed);
		backgroundRadio = findViewById(R.id.background);
		sightRadio = findViewById(R.id.sight);
		playRadio = findViewById(R.id.play_rb);

		playRadio.setOnClickListener(this);
		maxminRadio.setOnClickListener(this);
		speedRadio.setOnClickListener(this);
		backgroundRadio.setOnClickListener(this);
		sightRadio.setOnClickListener(this);
		AppInitializer.initialize();
		AppInitializer.initialize(this);
		// On API 23 and later, write permission is asked for at startup, so export may not need to
		// ask later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(permissions, 1000);
			}
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.info(TAG, "onDestroy");
    }

	/**
	 * The item goes to the scroll screen as the "model" extra.
	 */
	private void openScrollActivity(PromptItem model) {
		Intent intent = new Intent(this, ScrollActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("model", model);
		startActivity(intent);
	}

	/**
	 * Reads every row, most recently played first: last_play_time values 100, 300, 200 come back
	 * as 300, 200, 100. The list is built off the main thread and handed to the handler, which
	 * swaps it in.
	 */
	final void loadPrompts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<PromptItem> list = new ArrayList<PromptItem>();
				SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
				Cursor cursor = db.query("prot", null, null, null, null, null, "last_play_time desc");
				while (cursor.moveToNext()) {
					long id = cursor.getLong(cursor.getColumnIndex("_id"));
					long lastPlayTime = cursor.getLong(cursor.getColumnIndex("last_play_time"));
					long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String description = cursor.getString(cursor.getColumnIndex("description"));
					PromptItem item = new PromptItem();
					item.rowId = id;
					item.setTitle(title);
					item.setDescription(description);
					item.lastPlayTime = lastPlayTime;
					item.createTime = createTime;
					list.add(item);
				}
				cursor.close();
				handler.obtainMessage(1000, list).sendToTarget();
			}
		}).start();
	}

	/**
	 * Reached from the settings icon, the SELECT key going down and the MENU key coming up.
	 */
	private void openSettings() {
		Intent intent = new Intent(MainActivity.this, SettingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_menu:
			openSettings();
			break;
		case R.id.add:
			Intent intent = new Intent(MainActivity.this, ComposeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.maxmin:
			SettingPopup.showPopup(maxminRadio, MenuType.TEXT_SIZE, this);
			break;
		case R.id.speed:
			SettingPopup.showPopup(speedRadio, MenuType.PLAY_SPEED, this);
			break;
		case R.id.background:
			SettingPopup.showPopup(backgroundRadio, MenuType.BACKGROUND, this);
			break;
		case R.id.sight:
			SettingPopup.showPopup(sightRadio, MenuType.SIGHT, this);
			break;
		case R.id.play_rb:
            // With nothing selected, play opens the first row, which after loadPrompts is the most
            // recently played; with an empty list nothing happens.
            if(CollectionUtils.isEmpty(selectedPrompts)){
                if(!CollectionUtils.isEmpty(prompts)){
                    openScrollActivity(prompts.get(0));
                }
            } else {
                openScrollActivity(selectedPrompts.get(0));
            }
			break;
		case R.id.export_btn:
			// If permission is missing, it is requested and this tap exports nothing, so the user
			// taps again after granting.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(permissions, 1000);
					return;
				}
			}
			if(selectedPrompts == null || selectedPrompts.isEmpty()){
				Toast.makeText(this, "请选择条目", Toast.LENGTH_SHORT).show();
				break;
			}
			// Each item becomes <external storage root>/<title>.txt, with the title on the first
			// line and the description after it, and any file of that name is overwritten; title
			// "Intro" with description "Hello" gives Intro.txt holding "Intro\nHello".
			for (PromptItem item:selectedPrompts
				 ) {
				String fileName = item.getTitle();
				String content = item.getDescription();
				// The storage state is checked before each file; if it is not mounted, the loop
				// stops with a toast and files already written stay.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File file = null;
					try {
						file = new File(Environment.getExternalStorageDirectory(), fileName + ".txt" );
						String absolutePath = file.getAbsolutePath();
						AppLogger.debug(TAG, absolutePath);
						try (FileOutputStream fos = new FileOutputStream(file)) {
							fos.write((fileName+"\n"+content).getBytes());
						}

					} catch (Exception e) {
						// The first failing file ends the export at once, so the later items are
						// not tried.
						e.printStackTrace();
						Toast.makeText(MainActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
						return;
					}

				} else{
					Toast.makeText(MainActivity.this, "sdcard不可读写", Toast.LENGTH_LONG).show();
					return;
				}

			}
			// Reached only when every file was written.
			Toast.makeText(MainActivity.this, "导出完成", Toast.LENGTH_SHORT).show();
			break;
		case R.id.serch:
			// Search mode swaps the title for the search field; BACK in onKeyUp swaps them back.
			searchIcon.setVisibility(View.GONE);
			searchView.setVisibility(View.VISIBLE);
			beamTitle.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPopupDismissed() {
		// Whatever setting popup closes, the play button becomes the checked radio again.
		playRadio.setChecked(true);
	}

    @Override
    public void onSelect(int pos) {
		// Reads the item's selected flag as it stands: if set, the item becomes the only
		// selection; if not, the selection ends empty, since remove after clear finds nothing.
		selectedPrompts.clear();
        PromptItem item=prompts.get(pos);
        if(item.selected){
            selectedPrompts.add(item);
        }else{
            selectedPrompts.remove(item);
        }
    }

    @Override
    public void onEdit(final int pos) {
        AppLogger.info(TAG, "----editItemClick----post:"+pos);
        setTheme(R.style.ActionSheetStyleIOS7);
        final PromptItem item = this.prompts.get(pos);
        String title = "文档名称：" + item.getTitle();
        // createTime is read as epoch milliseconds and formatted as a local yyyy-MM-dd date.
        String date = "创建日期：" + new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(item.createTime));
        // Counts characters of title plus description: "Intro" and "Hello" give 10.
        String wordcount = "文档字数：" + (item.getTitle().length() + item.getDescription().length());
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getFragmentManager());
        builder.cancelButtonTitle = getResources().getString(R.string.cancel);
        builder.otherButtonTitles = new String[]{title, date, wordcount};
        builder.cancelableOnTouchOutside = true;
        builder.listener = new ActionSheet.OnButtonClickListener() {
            @Override
            public void onButtonClick(int id) {
                AppLogger.info(TAG, "----btn click id:" + pos);
                // Id 1 opens the compose screen with this item, id 2 deletes its row by _id and
                // reloads, and any other id does nothing.
                if (id == 1) {
                    Intent intent = new Intent(MainActivity.this, ComposeActivity.class);
                    intent.putExtra("model", item);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (id == 2) {
                    String[] args = {String.valueOf(item.rowId)};
                    dao.dbHelper.getWritableDatabase().delete("prot", "_id=?", args);
                    // The reload also clears the selection through the handler, so a deleted row
                    // cannot stay selected.
                    loadPrompts();
                }
            }
        };
        // Create the sheet fragment with its arguments and show it unless it is already showing
        Bundle args = new Bundle();
        args.putString("cancel_button_title", builder.cancelButtonTitle);
        args.putStringArray("other_button_titles", builder.otherButtonTitles);
        args.putBoolean("cancelable_ontouchoutside", builder.cancelableOnTouchOutside);
        final ActionSheet sheet = (ActionSheet) Fragment.instantiate(builder.context, ActionSheet.class.getName(), args);
        sheet.listener = builder.listener;
        final FragmentManager manager = builder.fragmentManager;
        final String tag = builder.tag;
        // The flag is set false before the post, so a second call on the same sheet would not add
        // it twice; the transaction runs after onEdit returns, may commit after state is saved,
        // and goes on the back stack so BACK removes the sheet.
        if (sheet.dismissed && !manager.isDestroyed()) {
            sheet.dismissed = false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(sheet, tag);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		AppLogger.info(TAG, "onStop");
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.info(TAG, "onResume");
		// Reloading here picks up rows added or changed on the compose and scroll screens,
		// including new play times.
		loadPrompts();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			openSettings();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		AppLogger.debug(TAG, "----dialog keycode:"+keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			openSettings();
			return true;
		// BACK while the search field shows only closes it and returns false; the typed text and
		// the filtered list stay. Otherwise BACK falls through to the default handling.
		case KeyEvent.KEYCODE_BACK:
			if(searchView.getVisibility() == View.VISIBLE){
				searchView.setVisibility(View.GONE);
				beamTitle.setVisibility(View.VISIBLE);
				searchIcon.setVisibility(View.VISIBLE);
				return false;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked, since each request asks for the single write
		// permission.
		if(requestCode == 1000){
			if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				AppLogger.debug(TAG, "权限申请成功");
			} else {
				Toast.makeText(this, "导入导出功能需要有读写sdcard权限", Toast.LENGTH_LONG).show();
			}
		}
	}
}
