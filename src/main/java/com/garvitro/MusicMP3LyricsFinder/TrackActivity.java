/*
 * Shows the device's audio tracks in the tracks tab as a paged list, longest first and ten rows
 * per page, with a menu on each row to play, delete, share, retitle or web-search a track. Each
 * load runs getSdcardAudios: Audiogrip queries MediaStore off the UI thread and queues one
 * Runnable per row. onPostExecute then runs those Runnables, so the static parallel lists grow
 * only on the UI thread, and it attaches or refreshes Audioadapter and moves offset on by ten.
 * Audioadapter reads the same static lists by position, and the delete and rename branches edit
 * them in place, so every branch relies on the lists staying index-aligned. Creating the
 * fragment's view or showing the fragment resets offset and clears the lists before the first page
 * loads.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;

/**
 * Extends Utilities to get the shared tab bar wiring in top_menu and the tab button and indicator
 * fields that it fills.
 */
public class TrackActivity extends Utilities {
    private AudioFile audioFile;

    /**
     * arr_title, arr_path, arr_id and arr_album are filled together, one entry per row. Row i
     * uses index i in each, so any removal or insert must hit the same index in all of them.
     */
    public static ArrayList<String> arr_title = new ArrayList<String>();
    /**
     * Formatted play time of each row as built by convertDuration, at the same index as the row's
     * title.
     */
    public static ArrayList<String> arr_duration = new ArrayList<String>();
    /**
     * Holds the MediaStore _ID of each track as a decimal string. The delete and
     * rename branches parse it back with Integer.parseInt.
     */
    public static ArrayList<String> arr_id = new ArrayList<String>();
    /**
     * File path from the MediaStore DATA column; the Send to branch builds a file URI from it.
     */
    public static ArrayList<String> arr_path = new ArrayList<String>();
    /**
     * Holds the row's artist text rather than its album: Audiogrip adds the artist with
     * "<unknown>" replaced by "Unknown artist", and the adapter shows it as the row's second line.
     */
    public static ArrayList<String> arr_album = new ArrayList<String>();
    public static ArrayList<String> arr_artist = new ArrayList<String>();
    public static ArrayList<String> arr_album_art = new ArrayList<String>();
    public static boolean popup = false;
    Audioadapter adapter;
    Cursor Audiocursor;
    int Audio_column_index;
    DecimalFormat decimalFormat;
    PullToRefreshListView lv;
    DatabaseHandler db;
    ArrayList<String> toBeScanned = new ArrayList<String>();
    /**
     * Number of rows already requested, used as the query's OFFSET. onPostExecute adds 10 after
     * each page and a delete takes 1 away. A value of 0 also marks the first page, which shows the
     * spinner and attaches the adapter.
     */
    int offset = 0;
    int count, uCount;
    Handler handler;
    String path;
    File mPath;
    /**
     * The row menu dialog built most recently; the menu's item handler dismisses it through this
     * field after any choice.
     */
    AlertDialog dialog;
    /**
     * Edit tags sets from to a File made from the row's title, so from.getName() yields the title
     * text after its last slash, or the whole title if it has none.
     */
    File from, to;
    /** A page's rows, read off the UI thread and added to the lists on it, in onPostExecute. */
    ArrayList<Runnable> rows = new ArrayList<Runnable>();

    /**
     * Runs once the view exists, because top_menu and the list lookup both go through getView. The
     * track tab's indicator view_5 is shown, the other four are hidden, and btn_track is set bold
     * to mark the current tab.
     */
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // AdView for Admob
        AdView adView = (AdView) getView().findViewById(R.id.adMob1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        top_menu();
        view_5.setVisibility(View.VISIBLE);
        view_2.setVisibility(View.GONE);
        view_3.setVisibility(View.GONE);
        view_4.setVisibility(View.GONE);
        view_1.setVisibility(View.GONE);
        btn_album.setTypeface(null, Typeface.NORMAL);
        btn_genre.setTypeface(null, Typeface.NORMAL);
        btn_artist.setTypeface(null, Typeface.NORMAL);
        btn_folder.setTypeface(null, Typeface.NORMAL);
        btn_track.setTypeface(null, Typeface.BOLD);



        adapter = new Audioadapter(getActivity());
        offset = 0;
        db = new DatabaseHandler(getActivity());
        lv = (PullToRefreshListView) getView().findViewById(R.id.lvlist);

        decimalFormat = new DecimalFormat("#.##");

        // The row lists are static, so rows left by an earlier instance of this fragment stay
        // until they are cleared here; offset was set to 0 just above so that loading starts again
        // from the first page.
        arr_id.clear();
        arr_duration.clear();
        arr_title.clear();
        arr_path.clear();

        arr_album.clear();
        arr_artist.clear();
        arr_album_art.clear();


        // Pulling up past the end of the list starts the next page load through the listener
        // below.
        lv.setMode(Mode.PULL_FROM_END);

        lv.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                new getSdcardAudios().execute();
            }
        });

        new getSdcardAudios().execute();

    }

    public TrackActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_artists, container, false);

    }

    /**
     * Whenever the fragment becomes visible, the list starts over from the first page: offset goes
     * back to 0 and the lists are emptied before a new load starts.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser) {
            offset = 0;
            arr_id.clear();
            arr_duration.clear();
            arr_title.clear();
            arr_path.clear();

            arr_album.clear();
            arr_artist.clear();
            arr_album_art.clear();
            new getSdcardAudios().execute();

        }
    }

    /**
     * Reads one page of tracks on the loader's background thread; its rows join the shared lists
     * in onPostExecute.
     * Rows whose album is "Ringtones", or whose album string already occurs inside a loaded title,
     * are skipped. A null artist or album drops only that row.
     */
    public void Audiogrip() {
        try {
            String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};

            // Appending LIMIT and OFFSET to the duration-descending sort clause pages the query:
            // with offset 20 it returns the 21st to 30th longest tracks.
            Audiocursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                    null, null,MediaStore.Audio.Media.DURATION+" DESC LIMIT 10 OFFSET  "+offset);
            count = Audiocursor.getCount();

            // With an empty page, moveToFirst is false, no Runnables are queued and the load adds
            // nothing.
            if (Audiocursor.moveToFirst()) {
                do {

                    String title = Audiocursor.getString(Audiocursor
                            .getColumnIndexOrThrow(Audio.Media.TITLE));
                    long duration = Audiocursor.getInt(Audiocursor
                            .getColumnIndex(Audio.Media.DURATION));

                    int id = Audiocursor.getInt(Audiocursor
                            .getColumnIndexOrThrow(Audio.Media._ID));

                    String path = Audiocursor.getString(Audiocursor
                            .getColumnIndexOrThrow(Audio.Media.DATA));

                    try {
                        String artist = Audiocursor.getString(Audiocursor
                                .getColumnIndexOrThrow(Audio.Artists.ARTIST));

                        String album = Audiocursor.getString(Audiocursor
                                .getColumnIndexOrThrow(Audio.Media.ALBUM));

                        if (!album.equals("Ringtones")) {
                            final String shown = artist.replace("<unknown>","Unknown artist");
                            // The row is only queued here, because Album reads arr_title and all
                            // the lists are changed on the UI thread; onPostExecute runs these
                            // Runnables in query order.
                            rows.add(new Runnable() { public void run() {
                            // The Album check runs when the Runnable runs, so titles added by
                            // earlier rows of the same page also count.
                            if (!Album(album)) {

                                arr_album.add(shown);
                                arr_path.add(path);
                                arr_title.add(title);
                                arr_duration.add(convertDuration(duration));
                                arr_id.add(id + "");

                            }
                            } });

                        }
                    } catch (NullPointerException e) {
                    }

                } while (Audiocursor.moveToNext());
            }
        } catch (NullPointerException e) {
        } finally {
            // Closed in finally so the cursor is released even when the outer catch swallows a
            // NullPointerException.
            if (Audiocursor != null) {
                Audiocursor.close();
            }
        }

    }// Audiogrip

    /**
     * Splits milliseconds into hours, minutes and seconds by integer division. For example,
     * 3,725,000 ms gives 1 h, 2 min and 5 s, which is "1:2:05", and 65,000 ms gives "1:05".
     * Seconds get a leading zero below 10, minutes stay unpadded, and the hour part appears only
     * when it is above zero.
     */
    public String convertDuration(long duration) {
        String out = null;
        long hours = 0;
        try {
            hours = (duration / 3600000);
        } catch (Exception e) {
            e.printStackTrace();
            return out;
        }
        long remaining_minutes = (duration - (hours * 3600000)) / 60000;
        String minutes = String.valueOf(remaining_minutes);
        if (minutes.equals(0)) {
            minutes = "00";
        }
        long remaining_seconds = (duration - (hours * 3600000) - (remaining_minutes * 60000)) / 1000;
        String seconds = String.valueOf(remaining_seconds);
        if (seconds.length() < 2) {
            seconds = "0" + seconds;
        }

        if (hours > 0) {
            out = hours + ":" + minutes + ":" + seconds;
        } else {
            out = minutes + ":" + seconds;
        }

        return out;

    }

    /**
     * Returns true when any title already in arr_title contains mAlbum as a substring; for
     * example, album "Live" matches the title "Live at Home". An empty arr_title gives false.
     */
    public boolean Album(String mAlbum){

        if(arr_title.size()>0) {
            for (int i = 0; i < arr_title.size(); i++) {

                if (arr_title.get(i).contains(mAlbum))
                    return true;

            }
        }
        return false;
    }


    /**
     * Decodes the first embedded artwork in audioFile's tag into a Bitmap, reading the full length
     * of the byte array.
     */
    public Bitmap getCover() throws IOException {
        byte[] binaryData = audioFile.getTag().getFirstArtwork().getBinaryData();
        return BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
    }

    /**
     * Scales each axis on its own, so the aspect ratio can change: a 200x100 bitmap with newHeight
     * 50 and newWidth 50 gets factors 0.25 and 0.5 and comes out 50x50. The height comes before
     * the width in the arguments.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
    }

    /**
     * Serves rows straight from the static lists. The row count follows arr_title, so arr_album
     * and the other lists must be at least as long as arr_title.
     */
    public class Audioadapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        public Audioadapter(Context c) {
            this.context = c;
            inflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return arr_title.size();
        }

        /**
         * Returns the position itself rather than a row object.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View v = inflater.inflate(R.layout.customlist, null);

            TextView tv_name = (TextView) v.findViewById(R.id.title);
            TextView tv_artist = (TextView) v.findViewById(R.id.track);
            ImageView view1 = (ImageView) v.findViewById(R.id.image);
            LinearLayout iv_image_menu = (LinearLayout) v.findViewById(R.id.image_menu);
            tv_name.setText(arr_title.get(position));
            tv_artist.setText(arr_album.get(position));

            // This listener is set again each time a row is built; every copy behaves the same, so
            // whichever copy was set last is the one in use.
            lv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int posi,
                                        long arg3) {
                    // Converts the list's click position into an array index by subtracting one,
                    // so click position 1 opens the first track.
                    int i=posi-1;
                    startActivity(new Intent(getActivity(),PopupActivity.class)
                            .putExtra("paths", arr_path.get(i))
                            .putExtra("id",arr_id.get(i))
                            .putExtra("duration", arr_duration.get(i))
                            .putExtra("title",arr_title.get(i))
                            .putExtra("pos", i)
                            .putExtra("tag", "0")
                            .putExtra("val", "track"));

                }
            });

            iv_image_menu.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final int pos = position;

                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View promptsView = factory.inflate(R.layout.activity_todo_popup, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(promptsView);
                    builder.setTitle(arr_title.get(pos));
                    ListView list = (ListView) promptsView.findViewById(R.id.list);
                    // The index of each entry is the p value tested below: 0 Play, 1 Delete, 2
                    // Send to, 3 Edit tags, 4 Search.
                    String[] arr1 = { "Play","Delete","Send to","Edit tags","Search" };
                    ArrayAdapter<String> modedataadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                            arr1);
                    modedataadapter
                            .setDropDownViewResource(R.id.list);
                    list.setAdapter(modedataadapter);
                    list.setOnItemClickListener(new OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                            if (p == 0) {

                                // Unlike a row tap, Play also sends the row's artist text, with
                                // pos 0 and val "albummain".
                                startActivity(new Intent(getActivity(), PopupActivity.class)
                                        .putExtra("paths", arr_path.get(position))
                                        .putExtra("id", arr_id.get(position))
                                        .putExtra("duration",arr_duration.get(position))
                                        .putExtra("title", arr_title.get(position))
                                        .putExtra("artist", arr_album.get(position))
                                        .putExtra("pos", 0)
                                        .putExtra("tag", "0")
                                        .putExtra("val", "albummain"));

                            } else if (p == 1) {
                                // Any favourite stored under this id is removed first, so the
                                // database keeps no entry for the deleted track.
                                if (db.getid(arr_id.get(position)) == true) {
                                    db.deletefav(arr_id.get(position));
                                }

                                // Deletes the MediaStore row whose _ID matches the stored id.
                                getActivity().getContentResolver().delete(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Audio.Media._ID
                                                + "="
                                                + Integer.parseInt(arr_id
                                                .get(position)), null);
                                // the next page starts one row earlier in the shorter library
                                offset--;
                                // Removes the same index from each list that Audiogrip fills,
                                // which keeps them aligned; setting the adapter again redraws the
                                // list.
                                arr_title.remove(position);
                                arr_duration.remove(position);
                                arr_path.remove(position);
                                arr_id.remove(position);

                                arr_album.remove(position);
                                lv.setAdapter(adapter);
                                Toast.makeText(getActivity(), "Audio Deleted",
                                        Toast.LENGTH_LONG).show();
                            } else if (p == 2) {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("audio/*");
                                share.putExtra(Intent.EXTRA_SUBJECT,
                                        getString(R.string.app_name));
                                share.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(new File(arr_path.get(position))));
                                startActivity(Intent.createChooser(share,
                                        "Share with"));
                            } else if (p == 3) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                alert.setTitle(arr_title.get(position)
                                        + " Edit tags");
                                from = new File(arr_title.get(position));
                                final EditText input = new EditText(getActivity());
                                // The edit box starts with the name part of the title taken from
                                // from.
                                input.setText(from.getName());
                                alert.setView(input);

                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        String newName = input.getEditableText().toString();
                                          // String.replace swaps every occurrence of the old name
                                          // inside the title; for example, the title "Song" with
                                          // the new name "Tune" becomes "Tune".
                                          String newPath=arr_title.get(position).replace(from.getName(), newName);
                                          ContentValues values = new ContentValues();
                                          // Only the MediaStore TITLE changes, to the typed text.
                                          // In memory, arr_title gets newPath at the same index,
                                          // and the other lists are left as they are.
                                          values.put(Audio.Media.TITLE, newName);
                                          getActivity()
                                                  .getContentResolver()
                                                  .update(Media.EXTERNAL_CONTENT_URI,
                                                          values,
                                                          Audio.Media._ID
                                                          + "="
                                                            + Integer.parseInt(arr_id
                                                            .get(position)), null);

                                        arr_title.remove(position);
                                        arr_title.add(position,newPath);
                                        lv.setAdapter(adapter);
                                            Toast.makeText(getActivity(),
                                                    "Renamed Audio",
                                                    Toast.LENGTH_LONG).show();

                                    }
                                });

                                alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();

                            }else if (p == 4) {

                                // Opens a web search in the browser for the row's title, with the
                                // title URL-encoded by Uri.encode so that spaces and symbols stay
                                // part of the query.
                                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.co.in/search?q="+ Uri.encode(arr_title.get(position))) );
                                getActivity().startActivity(intent);

                            }
                            // Every choice closes the menu, through the field assigned when the
                            // menu was created.
                            dialog.dismiss();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }
            });
            return v;
        }
    }

    /**
     * Loads one page. A new instance is made for each load because an AsyncTask can run only once.
     */
    public class getSdcardAudios extends AsyncTask<String, Void, Void> {

        String result;
        ProgressDialog mdialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            mdialog = new ProgressDialog(getActivity());
            mdialog.setTitle("Loading ");
            mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mdialog.setMessage("Please wait...");
            mdialog.setCancelable(false);
            // The spinner is shown only for the first page; later pages load without it.
            if (offset == 0) {
                mdialog.show();

            }
        }

        @Override
        protected Void doInBackground(String... params) {
            Audiogrip();


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs the queued rows on the UI thread, then clears the queue so the next page starts
            // empty.
            for (Runnable row : rows) {
                row.run();
            }
            rows.clear();
            // The first page attaches the adapter, while later pages only notify it of the
            // appended rows. The spinner goes in either case, as a second load started at offset 0
            // showed it too.
            mdialog.dismiss();
            if (offset == 0) {
                lv.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();

            }
            // Moves on by a full page even when fewer rows came back or some were skipped, so the
            // next query starts just after the ten rows just read.
            offset += 10;
            lv.onRefreshComplete();
            // Call onRefreshComplete when the list has been
            // refreshed.
            super.onPostExecute(result);

        }
    }
}
