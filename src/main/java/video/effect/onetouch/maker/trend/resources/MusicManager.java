/*
 * Builds, once per process, a fixed list of twelve MusicRes entries and returns them by position
 * or as the whole list. The first two entries have empty asset and local paths and zero duration.
 * Each of the other ten names an asset mp3, a local path formed by appending the same file name to
 * HomeActivity.dir, and a duration. Lookup by path name is not supported.
 */
package video.effect.onetouch.maker.trend.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.ResManager;
import mobi.alriro.lib.resource.BaseRes;

import video.effect.onetouch.maker.trend.activity.HomeActivity;

public class MusicManager implements ResManager {

	/**
	 * Lazily created shared instance, built the first time getInstance runs.
	 */
	private static MusicManager manager;
	
	private List<MusicRes> resList;
	
	private Context context;
	
	/**
	 * Only the first caller's Context is kept and stored in every item.
	 */
	public static MusicManager getInstance(Context context){
		if(manager==null)
			manager=new MusicManager(context);
		return manager;
	}

	private MusicManager(Context context){
		this.context=context;
		this.resList=new ArrayList<>();
		// These two carry no audio paths and a duration of 0, so they differ from the songs only
		// by name, position and icon.
		resList.add(initItem("None", "", "", "music/icons/img_music_icon_none.png", 0));
		resList.add(initItem("My Music", "", "", "music/icons/img_music_icon_library.png", 0));
		// The local path is plain string concatenation; for example, a dir of "/x/" gives
		// "/x/junebug.mp3". HomeActivity.dir is read only here, so a later change to it does not
		// reach existing entries.
		resList.add(initItem("June bug", "music/junebug.mp3", HomeActivity.dir+"junebug.mp3", "music/icons/img_junebug.png", 28000));
		resList.add(initItem("Fingers", "music/fingers.mp3", HomeActivity.dir+"fingers.mp3", "music/icons/img_fingers.png", 15000));
		resList.add(initItem("I'm fly", "music/i_m_fly.mp3", HomeActivity.dir+"i_m_fly.mp3", "music/icons/img_i_m_fly.png", 32000));
		resList.add(initItem("Don't fret", "music/casey_dont_you_fret.mp3", HomeActivity.dir+"casey_dont_you_fret.mp3", "music/icons/img_casey_dont_you_fret.png", 37000));
		resList.add(initItem("Find my way", "music/find_my_way_home.mp3", HomeActivity.dir+"find_my_way_home.mp3", "music/icons/img_find_my_way_home.png", 24000));
		resList.add(initItem("If you", "music/here_if_you_re_going.mp3", HomeActivity.dir+"here_if_you_re_going.mp3", "music/icons/img_here_if_you_re_going.png", 37000));
		resList.add(initItem("Corporate", "music/corporate_mellow_groove.mp3", HomeActivity.dir+"corporate_mellow_groove.mp3", "music/icons/img_corporate_mellow_groove.png", 26000));
		resList.add(initItem("Stay", "music/stay.mp3", HomeActivity.dir+"stay.mp3", "music/icons/img_stay.png", 31000));
		resList.add(initItem("Behind", "music/behind_closed_doors.mp3", HomeActivity.dir+"behind_closed_doors.mp3", "music/icons/img_behind_closed_doors.png", 30000));
		resList.add(initItem("Do it right", "music/Do_It_Right.mp3", HomeActivity.dir+"Do_It_Right.mp3", "music/icons/img_do_it_right.png", 31000));
	}
	
	
	
	public List<MusicRes> getResList() {
		// Returns the live list, not a copy, so changes made by a caller are seen by getCount and
		// getRes.
		return resList;
	}



	/**
	 * path is the asset path and goes to setAssetPath(); localPath goes to setPath(); time goes to
	 * setDuration().
	 */
	private MusicRes initItem(String name,String path,String localPath,String IconFileName,int time){
		MusicRes item = new MusicRes();
		item.setContext(context);
		item.setName(name);
		item.setAssetPath(path);
		item.setPath(localPath);
		item.setDuration(time);
		item.setIconFileName(IconFileName);
		item.setIconType(BaseRes.LocationType.ASSERT);
		return item;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public BaseRes getRes(int index) {
		// No bounds check: ArrayList.get throws IndexOutOfBoundsException outside 0..11.
		return resList.get(index);
	}

	public boolean isRes(String pathName) {
		return false;
	}

	public BaseRes getRes(String pathName) {
		return null;
	}

}
