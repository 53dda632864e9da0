/*
 * Loads the albums of FindPowerAlbumTask and lists them by label. Every album kept is added to
 * albums and its label to the adapter together, so the two lists keep the same order and a tapped
 * row's position indexes albums directly. A tap returns that album and closes the screen. A failed
 * load shows the exception's message, and the list stays empty.
 */
package cn.com.belterix.clover.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindPowerAlbumTask;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * Picks the class album pictures go to, among the albums the host may add to (shown as
 * "class >> album"); the album returns in "model" with result RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM.
 */
public class ChooseClassAlbum extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Parallel to the adapter's strings; the two must only ever be changed together to stay
	 * index-aligned.
	 */
	private final List<AlbumModel> albums = new ArrayList<AlbumModel>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_choose_class_album);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView listView = (ListView) findViewById(R.id.choose_album_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		FindPowerAlbumTask task = new FindPowerAlbumTask(this);
		task.setTaskListener(new BaseTask.TaskListener<List<AlbumModel>>() {
			@Override
			public void onSucess(List<AlbumModel> result) {
				for (AlbumModel album : result) {
					// Albums whose uid is "-1" are left out of both lists.
					if (!"-1".equals(album.getUid())) {
						albums.add(album);
						// Label example: class full name "Grade 2 Class 1" and album "Trip" give
						// "Grade 2 Class 1 >> Trip".
						adapter.add(album.getClassFullName() + " >> " + album.getName());
					}
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(ChooseClassAlbum.this, exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("model", albums.get(position));
		// The result code is PublishPicture_pre's constant, not RESULT_OK, so the caller must test
		// for that value.
		setResult(PublishPicture_pre.RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM, data);
		finish();
	}
}
