/*
 * Adapts completed DownloadInfo rows into list rows that show the file name, formatted size and
 * date, with a marker image when the stored file no longer exists.
 */
package com.brabelor.downloadmanager.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of finished downloads: name, size and date; a row whose file is gone is marked.
 */
public class DownloadCompleteListAdapter extends ArrayAdapter<DownloadInfo> {

	public DownloadCompleteListAdapter(Context context, ArrayList<DownloadInfo> downloads) {
		super(context, R.layout.download_complete_row, downloads);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every field below is overwritten, so no value from an
		// earlier item stays visible.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.download_complete_row, parent, false);
		// TotalSize is parsed as a long for showFileSize, so a non-numeric or null size throws
		// NumberFormatException; image resource 0 clears the marker when the file at SDcardPath
		// exists.
		DownloadInfo item = getItem(position);
		((TextView) convertView.findViewById(R.id.xtxtFileName)).setText(item.getFileName());
		((TextView) convertView.findViewById(R.id.xtxtFileSize)).setText(DownloadManager.showFileSize(Long.parseLong(item.getTotalSize())));
		((TextView) convertView.findViewById(R.id.xtxtDateTime)).setText(item.getDateTime());
		((ImageView) convertView.findViewById(R.id.ximgFileStaus)).setImageResource(new File(item.getSDcardPath()).exists() ? 0 : R.drawable.currupt_file);
		return convertView;
	}
}
