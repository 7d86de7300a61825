/*
 * Base fragment shared by the library and lyrics tabs. top_menu and lyrics_menu look up the tab
 * buttons in the current view and make each button replace the fragment in R.id.container with a
 * new instance of its tab. It also counts launches for a rating prompt, keeping the count, the
 * first-launch time and a rated flag in the private SharedPreferences file "mp3". The preference
 * methods read ctx, which only the Context constructor sets, so they work on an instance from
 * getInstance or Utilities(Context), not on a fragment made with the no-argument constructor.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.melrivel.MP3SongMusicLyrics.R;

public class Utilities extends Fragment {


    /**
     * Filled by top_menu; subclasses such as TrackActivity use these to mark the current tab.
     */
    Button btn_album,btn_genre,btn_artist,btn_folder,btn_track;
    View view_1,view_2,view_3,view_4,view_5,view_6,view_7,view_8;

    DatabaseHandler db;
    Button btn_found_lyrics,btn_search_lyrics,btn_artist_lyrics;
    ConnectiveCheckingActivity con;

    Context ctx;
    /**
     * ratefun can first return true on the fifth counted launch. With DAYS_UNTIL_PROMPT at 0, the
     * time check passes as soon as a first-launch time is stored.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final int DAYS_UNTIL_PROMPT = 0;


    /**
     * Must run after onCreateView, because every lookup goes through getView; it also creates con
     * and db from the host activity. Each tab button, including the current tab's own button,
     * commits a replace with a new fragment, so pressing the track tab reloads the track list.
     */
    public void top_menu(){

        con= new ConnectiveCheckingActivity(getActivity());
        db=new DatabaseHandler(getActivity());
        btn_album=(Button)getView().findViewById(R.id.btn_album);
        btn_genre=(Button)getView().findViewById(R.id.btn_genre);
        btn_artist=(Button)getView().findViewById(R.id.btn_artist);
        btn_folder=(Button)getView().findViewById(R.id.btn_folder);
        btn_track=(Button)getView().findViewById(R.id.btn_track);

        view_1=getView().findViewById(R.id.view_1);
        view_2=getView().findViewById(R.id.view_2);
        view_3=getView().findViewById(R.id.view_3);
        view_4=getView().findViewById(R.id.view_4);
        view_5=getView().findViewById(R.id.view_5);

        btn_album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new AlbumsActivity()).commit();


            }
        });
        btn_genre.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new GenresActivity()).commit();
            }
        });

        btn_artist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new ArtistsActivity()).commit();
            }
        });
        btn_folder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new FolderActivity()).commit();
            }
        });
        btn_track.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new TrackActivity()).commit();
            }
        });

    }

    /**
     * Follows the same pattern for the lyrics tabs; view_6 to view_8 are looked up here but not
     * changed.
     */
    public void lyrics_menu(){
        btn_found_lyrics=(Button)getView().findViewById(R.id.btn_found_lyrics);
        btn_search_lyrics=(Button)getView().findViewById(R.id.btn_search_lyrics);
        btn_artist_lyrics=(Button)getView().findViewById(R.id.btn_artist_lyrics);

        view_6=getView().findViewById(R.id.view_6);
        view_7=getView().findViewById(R.id.view_7);
        view_8=getView().findViewById(R.id.view_8);


        btn_artist_lyrics.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new ArtistLyrics()).commit();


            }
        });

        btn_found_lyrics.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new DisplayLyrics()).commit();


            }
        });

        btn_search_lyrics.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new GetLyrics()).commit();


            }
        });

    }

    /**
     * Each call counts one launch. Calls one to four return false. The fifth returns true if
     * "rated" is false and resets the count to 0, so the next true comes five calls later. Once
     * "rated" is true the count keeps growing and the method never returns true.
     */
    public boolean ratefun(){
        Boolean rated=loadBoolean("rated");
        Long launch_count=loadLong("launch_count");
        launch_count++;
        saveLong("launch_count", launch_count);
        Long date_firstLaunch = loadLong("date_firstlaunch");
        // 0 is loadLong's default, so it means no first-launch time has been stored yet.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            saveLong("date_firstlaunch",date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                if(!rated){
                    saveLong("launch_count", 0);
                    return true;
                }
            }
        }
        return false;
    }

    public void saveLong(String param, long value){
        SharedPreferences sharedPreferences= ctx.getSharedPreferences("mp3", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(param, (value));
        // commit writes the preference synchronously before it returns.
        editor.commit();
    }
    public Long loadLong(String param){
        return ctx.getSharedPreferences("mp3", Context.MODE_PRIVATE).getLong(param, 0);
    }

    public boolean loadBoolean(String param){
        return ctx.getSharedPreferences("mp3", Context.MODE_PRIVATE).getBoolean(param, false);
    }


    private static Utilities instance;
    /**
     * Creates one shared instance on first use; only the first caller's context is kept and later
     * arguments are ignored. synchronized stops two threads from each creating an instance.
     */
    public static synchronized Utilities getInstance(Context context) {
        if (instance == null) {
            instance = new Utilities(context);
        }
        return instance;
    }

    /**
     * constructor
     */
    public Utilities() {
    }

    /**
     * constructor
     * @param c
     */
    public Utilities(Context c) {
        ctx=c;
    }

}
