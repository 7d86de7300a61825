/*
 * Hosts one fragment at a time in R.id.container: the first creation shows AlbumsActivity, and
 * each handled menu item replaces whatever is shown with a fresh instance of its tab through show.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.melrivel.MP3SongMusicLyrics.R;

/**
 * The launcher. It holds R.id.container, opens on the Albums tab, and its menu switches between
 * the music tabs, the lyrics tabs and the favourites.
 */
public class MainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On re-creation the fragment manager has already put the previous fragment back, so this
		// is skipped rather than replacing it with a new Albums tab.
		if (savedInstanceState == null) {
			show(new AlbumsActivity());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_music) {
			show(new AlbumsActivity());
		} else if (id == R.id.action_lyrics) {
			show(new GetLyrics());
		} else if (id == R.id.action_favourites) {
			show(new Favourite());
		} else {
			// Unknown items go to the superclass and its answer is returned; the three handled
			// items fall through to return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
