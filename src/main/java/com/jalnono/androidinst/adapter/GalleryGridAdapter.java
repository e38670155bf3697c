/*
 * Lists the plain files of one folder, newest first by modification time, and shows each one as a
 * square cell with its date under it. The list is rebuilt from disk in the constructor and again
 * in notifyDataSetChanged, so callers refresh after adding or deleting files by calling that
 * method. getView loads each picture through Picasso, resized to cellSize on both sides.
 */
package com.jalnono.androidinst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnono.androidinst.BitmapTransformForList;
import com.jalnono.androidinst.MemoUtil;
import com.jalnono.androidinst.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Grid cells for the photos of one folder, newest first. The folder is read again on every
 * notifyDataSetChanged.
 */
public class GalleryGridAdapter extends BaseAdapter {
	private final Context context;
	private final File directory;
	private final int cellSize;
	/**
	 * Positions index into this list until the next reload.
	 */
	private final List<File> files = new ArrayList<File>();

	public GalleryGridAdapter(Context context, File directory, int cellSize) {
		this.context = context;
		this.directory = directory;
		this.cellSize = cellSize;
		loadFiles();
	}

	private void loadFiles() {
		files.clear();
		// listFiles returns null when the folder is missing or cannot be read; the grid is then
		// empty.
		File[] list = directory.listFiles();
		if (list != null) {
			for (File file : list) {
				// Subfolders are skipped.
				if (file.isFile()) {
					files.add(file);
				}
			}
		}
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing b to a gives descending order: a file modified at 2000 ms sorts before
				// one modified at 1000 ms.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		// Reloads before super, so the redraw that super triggers already sees the new count.
		loadFiles();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused; one is inflated only when none is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
		}
		File file = files.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
		Picasso.with(context).load(file).transform(new BitmapTransformForList(cellSize, cellSize)).into(image);
		((TextView) convertView.findViewById(R.id.textView1)).setText(MemoUtil.getImageDate(file.getAbsolutePath()));
		return convertView;
	}
}
