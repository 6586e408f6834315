package app.theme.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.theme.R;
import app.theme.fragment.ThemeObj;

import java.util.List;

/**
 * A grid page of one theme server list; the mode (themes or icon packs) comes from the arguments
 * and the list from PreloadManager.
 */
public abstract class BaseThemeFragment extends Fragment
		implements ThemeAdapter.ItemListener, TransitionHelper.TransitionTarget {
	/**
	 * Mode values are also the keys PreloadManager stores lists and pages under.
	 */
	public static final String ARG_MODE = "mode";
	public static final int MODE_THEME = 101;
	public static final int MODE_ICON_PACK = 102;

	protected Context context;
	protected List<ThemeObj.ThemeData> themeList;
	protected ThemeAdapter adapter;
	/**
	 * Defaults to this fragment; subclasses may point it elsewhere.
	 */
	protected ThemeAdapter.ItemListener itemListener = this;
	/**
	 * Position the grid is moved to once the list is shown.
	 */
	protected int selectedIndex;

	private int mode = MODE_THEME;
	private GridView gridView;
	private final TransitionHelper transitionHelper = new TransitionHelper();

	/** Builds adapter from themeList, or leaves it as it is when there is no list. */
	protected abstract void initAdapter();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mode = args.getInt(ARG_MODE, MODE_THEME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.theme_fragment, container, false);
		gridView = (GridView) rootView.findViewById(R.id.theme_grid);
		// A list that arrived while there was no view is shown as soon as the grid exists.
		if (themeList != null) {
			showList();
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered only after the view is created, so an already loaded list goes straight into
		// the grid.
		PreloadManager.getInstance(context).register(mode, this);
	}

	/**
	 * Before onCreateView the list is only stored.
	 */
	void setThemeList(List<ThemeObj.ThemeData> list) {
		themeList = list;
		if (gridView != null) {
			showList();
		}
	}

	/**
	 * Needs gridView set. Nothing is shown when initAdapter leaves adapter null.
	 */
	private void showList() {
		initAdapter();
		if (adapter != null) {
			adapter.setMode(mode);
			gridView.setAdapter(adapter);
			transitionHelper.prepare(gridView, this, selectedIndex, adapter);
		}
	}

	@Override
	public void moveTo(int position, Object state) {
		// only while the grid still shows the adapter the move was prepared for
		if (state == adapter && position < adapter.getCount()) {
			gridView.setSelection(position);
		}
	}
}
