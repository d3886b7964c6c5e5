/*
 * Stand-in media store for the host (tests only), registered for the authority "media" by
 * HostSetup. Robolectric's own provider refuses inserts that hold _data and has no audio types.
 * Internal and external audio tables, kept in memory; a row's URI is .../audio/media/<id>. The SD
 * screen's scan queries it from its own thread, so each call holds the store's lock.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {
	private final Map<String, List<ContentValues>> tables = new HashMap<>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The table of the URI's volume, internal or external. */
	private List<ContentValues> table(Uri uri) {
		return tables.computeIfAbsent(uri.getPathSegments().get(0), volume -> new ArrayList<>());
	}

	/** The row that a .../audio/media/<id> URI names, or null. */
	private ContentValues row(Uri uri) {
		for (ContentValues row : table(uri)) {
			if (row.getAsString("_id").equals(uri.getLastPathSegment())) {
				return row;
			}
		}
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = nextId++;
		row.put("_id", id);
		table(uri).add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<ContentValues> rows = new ArrayList<>();
		if (uri.getPathSegments().size() > 3) { // by the URI's id
			ContentValues row = row(uri);
			if (row != null) {
				rows.add(row);
			}
		} else {
			for (ContentValues row : table(uri)) {
				// Any other selection is ignored and every row matches, and sortOrder is never
				// applied, unlike the platform store.
				if (!"_data=?".equals(selection) || selectionArgs[0].equals(row.getAsString("_data"))) {
					rows.add(row);
				}
			}
		}
		if (projection == null) {
			Set<String> columns = new LinkedHashSet<>(Arrays.asList("_id", "_data", "title", "duration"));
			for (ContentValues row : rows) {
				columns.addAll(row.keySet());
			}
			projection = columns.toArray(new String[0]);
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** The type from the row's file extension. */
	@Override
	public synchronized String getType(Uri uri) {
		ContentValues row = row(uri);
		String path = row == null ? null : row.getAsString("_data");
		String extension = path == null ? "" : path.substring(path.lastIndexOf('.') + 1);
		switch (extension.toLowerCase(Locale.ROOT)) {
		case "mp3":
			return "audio/mpeg";
		case "ogg":
			return "application/ogg";
		case "wav":
			return "audio/x-wav";
		case "mid":
			return "audio/midi";
		default:
			return null;
		}
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		ContentValues row = row(uri);
		if (row == null) {
			throw new FileNotFoundException(uri.toString());
		}
		// The mode is ignored: files always open read-only.
		return ParcelFileDescriptor.open(new File(row.getAsString("_data")),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/** Updates the row that a .../audio/media/<id> URI names. */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues row = row(uri);
		if (row == null) {
			return 0;
		}
		row.putAll(values);
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports zero rows, where the platform store removes matching rows.
		return 0;
	}
}
