/*
 * Reads channel rows from a read-only SQLite catalog database and shows them in dialogs: a list of
 * categories, the contents of one category, and search results. Every database helper opens the
 * file, reads the active import id from the metadata table, limits all channel rows to that id,
 * and closes the cursor and database in a finally block, so no connection outlives a call. Public
 * entry points build a channel list through query, pass it through
 * ParentalControl.filterRestricted, and hand a non-empty result to CategoryGridDialog.show.
 * openCategories builds a dialog of per-type category grids whose items close it and open the
 * chosen category.
 */
package com.ellato.m3uplayer;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class DatabaseCatalogBrowser {

    /**
     * All members are static, and the private constructor keeps the class from being instantiated.
     */
    private DatabaseCatalogBrowser() {}

    /**
     * The type filter comes from MainActivity by reflection; if that read fails the type is null,
     * so the query matches rows of every content type with this group name.
     */
    public static void openCategory(MainActivity activity, String category) {
        if (activity == null || empty(category)) return;
        List<Channel> items = query(activity, category, null, activeType(activity), null);
        items = ParentalControl.filterRestricted(activity, items);

        if (items.isEmpty()) {
            Toast.makeText(activity, "Esta categoría no tiene contenido disponible.", Toast.LENGTH_SHORT).show();
            return;
        }
        CategoryGridDialog.show(activity, category, items);
    }

    /**
     * A null or unknown typeName makes valueOf throw, which leaves type null and drops the type
     * filter. A non-empty categoryId further narrows the rows to that category_id. For example,
     * "MOVIE" with id "12" returns only movie rows in this group that also carry category id 12.
     */
    public static void openCategory(MainActivity activity, String category, String typeName, String categoryId) {
        if (activity == null || empty(category)) return;
        ContentType type = null;
        try { type = ContentType.valueOf(typeName); } catch (Throwable ignored) {}
        List<Channel> items = query(activity, category, null, type, categoryId);
        items = ParentalControl.filterRestricted(activity, items);

        if (items.isEmpty()) {
            Toast.makeText(activity, "Esta categoría no tiene contenido disponible.", Toast.LENGTH_SHORT).show();
            return;
        }
        CategoryGridDialog.show(activity, category, items);
    }

    /**
     * Categories of all types are loaded at once. If there are none, the method returns without a
     * dialog or a toast.
     */
    public static void openCategories(MainActivity activity) {
        if (activity == null) return;
        List<CategoryRef> refs = categories(activity, null);
        if (refs.isEmpty()) return;

        Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);

        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(Color.BLACK);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        int p = dp(activity, 18);
        int gap = dp(activity, 10);
        root.setPadding(p, p, p, p);
        root.addView(heading(activity, "Categorías", 26), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Groups are added in a fixed order: TV, then movies, then series. A type with no
        // categories adds neither a heading nor a grid.
        addCategoryGroup(activity, dialog, root, refs, ContentType.LIVE, "TV", gap);
        addCategoryGroup(activity, dialog, root, refs, ContentType.MOVIE, "Películas", gap);
        addCategoryGroup(activity, dialog, root, refs, ContentType.SERIES, "Series", gap);

        scroll.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(scroll);
        dialog.show();

        // Stretches the window to full screen and paints its background black, so no default
        // dialog frame shows around the scroll view.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.black);
        }
    }

    private static void addCategoryGroup(final MainActivity activity, final Dialog dialog, LinearLayout root,
                                         List<CategoryRef> refs, ContentType type, String title, int gap) {
        // Filtering keeps the SQL order, so each group lists its categories alphabetically,
        // ignoring case.
        ArrayList<CategoryRef> group = new ArrayList<CategoryRef>();
        for (CategoryRef ref : refs) if (ref.type == type) group.add(ref);
        if (group.isEmpty()) return;

        TextView heading = heading(activity, title, 21);
        LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hp.topMargin = dp(activity, 22);
        hp.bottomMargin = gap;
        root.addView(heading, hp);

        final GridLayout grid = new GridLayout(activity);
        // Every cell has width 0 and column weight 1f (set below), so the two columns share the
        // row width equally.
        grid.setColumnCount(2);
        grid.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        grid.setUseDefaultMargins(false);

        for (final CategoryRef ref : group) {
            final TextView item = new TextView(activity);
            item.setText(ref.name);
            item.setTextColor(Color.WHITE);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER_VERTICAL);
            // Items are focusable so that focus navigation can move across the grid; the focus
            // listener below gives the focused item a highlight background, 1.035 scale, 8dp
            // elevation and bold text, and undoes all four when focus leaves.
            item.setFocusable(true);
            item.setClickable(true);
            item.setPadding(dp(activity, 14), dp(activity, 13), dp(activity, 14), dp(activity, 13));
            item.setBackground(categoryBackground(activity, false));
            item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean focused) {
                    v.setBackground(categoryBackground(activity, focused));
                    v.setScaleX(focused ? 1.035f : 1f);
                    v.setScaleY(focused ? 1.035f : 1f);
                    v.setElevation(focused ? dp(activity, 8) : 0);
                    ((TextView) v).setTypeface(Typeface.DEFAULT, focused ? Typeface.BOLD : Typeface.NORMAL);
                }
            });
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The category list is dismissed before the chosen category opens, so closing
                    // the grid dialog does not return to this list.
                    dialog.dismiss();
                    openCategory(activity, ref);
                }
            });

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            // Each cell gets half the gap on every side, so two neighbouring cells end up a full
            // gap apart: with gap 10dp, each side has 5dp and the space between cells is 10dp.
            int m = gap / 2;
            params.setMargins(m, m, m, m);
            grid.addView(item, params);
        }
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private static GradientDrawable categoryBackground(Context c, boolean focused) {
        // A new drawable is built on every call, with 10dp corners; only the focused state adds a
        // 2dp white stroke.
        GradientDrawable d = new GradientDrawable();
        d.setColor(focused ? brandFocusColor(c) : Color.rgb(24, 24, 28));
        d.setCornerRadius(dp(c, 10));
        if (focused) d.setStroke(dp(c, 2), Color.WHITE);
        return d;
    }

    private static int brandFocusColor(Context c) {
        // The package name is lowercased before the substring test, so the match ignores case. A
        // null context yields an empty string and therefore the second color.
        String pkg = c == null ? "" : c.getPackageName().toLowerCase(Locale.ROOT);
        return pkg.contains("yourteam") ? Color.rgb(0x91, 0x4c, 0xff) : Color.rgb(0xff, 0x4b, 0x0b);
    }

    private static TextView heading(Context c, String text, int size) {
        TextView tv = new TextView(c);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(size);
        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return tv;
    }

    private static int dp(Context c, int value) {
        // Converts dp to pixels with Math.round, which rounds halves up. At density 1.5, 13dp is
        // 19.5 and becomes 20px; at density 2.0, 18dp becomes 36px.
        return Math.round(value * c.getResources().getDisplayMetrics().density);
    }

    public static void search(MainActivity activity) {
        if (activity == null) return;
        EditText input = null;
        // The search field is looked up by resource name at runtime. An id of 0 means no such
        // view, which leaves input null and the value empty, so the method returns.
        int id = activity.getResources().getIdentifier("searchInput", "id", activity.getPackageName());
        if (id != 0) input = activity.findViewById(id);

        String value = input == null ? "" : input.getText().toString().trim();
        if (empty(value)) return;

        // Focus is cleared and the soft keyboard hidden before the query runs.
        if (input != null) {
            input.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }

        // With only the search set, the query matches the text in either the channel name or the
        // group name, across all content types.
        List<Channel> items = query(activity, null, value, null, null);
        items = ParentalControl.filterRestricted(activity, items);

        final String needle = normalize(value);
        // Results are ranked by score, and ties are broken by case-insensitive name. For "news":
        // "News" scores 0, "News 24" scores 1, "Sky News" scores 2, "Sportsnews" scores 3, and a
        // row matched only through its group name scores 4.
        Collections.sort(items, new Comparator<Channel>() {
            public int compare(Channel a, Channel b) {
                int left = score(normalize(a.getName()), needle);
                int right = score(normalize(b.getName()), needle);
                if (left != right) return Integer.compare(left, right);
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        if (items.isEmpty()) {
            Toast.makeText(activity, "No se encontraron resultados.", Toast.LENGTH_SHORT).show();
            return;
        }
        CategoryGridDialog.show(activity, "Resultados para “" + value + "”", items);
    }

    public static void openFullSection(MainActivity activity, HomeSection section, List<Channel> fallback) {
        if (activity == null || section == null) return;
        // The section title is used only when the first item's category cannot be found in the
        // database. Otherwise the dialog title is the database group name.
        String category = section.getTitle();
        CategoryRef ref = categoryOfFirstItem(activity, section);
        List<Channel> items = ref == null ? query(activity, category, null, typeOf(section), null) : query(activity, ref.name, null, ref.type, ref.id);
        // An empty database result falls back to FullSectionResolver using the caller's list.
        // Unlike the other entry points, no toast appears when the final list is empty.
        if (items.isEmpty()) items = FullSectionResolver.resolve(fallback, section);
        items = ParentalControl.filterRestricted(activity, items);
        if (!items.isEmpty()) CategoryGridDialog.show(activity, ref == null ? category : ref.name, items);
    }

    private static CategoryRef categoryOfFirstItem(Context context, HomeSection section) {
        // Returns null in each of these cases: the section is empty, the database cannot be
        // opened, there is no active import, no row matches the stream URL, or the group name is
        // blank.
        if (section.getItems() == null || section.getItems().isEmpty()) return null;
        Channel item = section.getItems().get(0);
        SQLiteDatabase db = open(context);
        if (db == null) return null;

        Cursor cursor = null;
        // Early returns inside this try still run the finally block, so the cursor and database
        // are closed on every path.
        try {
            String importId = activeImport(db);
            if (importId == null) return null;
            String sql = "SELECT category_id,group_name,content_type FROM channels WHERE import_id=? AND stream_url=? LIMIT 1";
            cursor = db.rawQuery(sql, new String[]{importId, item.getStreamUrl()});
            if (!cursor.moveToFirst()) return null;

            ContentType type;
            try {
                type = ContentType.valueOf(cursor.getString(2));
            } catch (Throwable ignored) {
                // A stored content type that does not parse falls back to the section item's own
                // type rather than LIVE.
                type = item.getType();
            }
            String id = cursor.getString(0);
            String name = cursor.getString(1);
            return empty(name) ? null : new CategoryRef(id, name, type, false);
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
    }


    private static void openCategory(MainActivity activity, CategoryRef ref) {
        List<Channel> items = query(activity, ref.name, null, ref.type, ref.id);
        items = ParentalControl.filterRestricted(activity, items);
        if (!items.isEmpty()) CategoryGridDialog.show(activity, ref.name, items);
    }

    private static ArrayList<CategoryRef> categories(Context context, ContentType type) {
        ArrayList<CategoryRef> result = new ArrayList<CategoryRef>();
        SQLiteDatabase db = open(context);
        if (db == null) return result;

        Cursor cursor = null;
        try {
            String importId = activeImport(db);
            if (importId == null) return result;

            // Grouping by id, name and type together means one group name stored under two ids or
            // two types yields two separate category entries.
            String sql = "SELECT category_id, group_name, content_type, COUNT(*) total FROM channels " +
                    "WHERE import_id=?" + (type == null ? "" : " AND content_type=?") +
                    " GROUP BY category_id,group_name,content_type ORDER BY group_name COLLATE NOCASE";
            // Each placeholder gets exactly one argument: one when no type is given, two when a
            // type filter is added.
            String[] args = type == null ? new String[]{importId} : new String[]{importId, type.name()};
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                ContentType contentType;
                try {
                    contentType = ContentType.valueOf(cursor.getString(2));
                } catch (Throwable ignored) {
                    // Unparseable content types are treated as LIVE, so such categories appear in
                    // the TV group.
                    contentType = ContentType.LIVE;
                }
                // Blank group names are skipped. showType is true only when all types were
                // requested.
                if (!empty(name)) result.add(new CategoryRef(id, name, contentType, type == null));
            }
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return result;
    }

    private static List<Channel> query(Context context, String category, String search, ContentType type, String categoryId) {
        ArrayList<Channel> result = new ArrayList<Channel>();
        SQLiteDatabase db = open(context);
        if (db == null) return result;

        Cursor cursor = null;
        try {
            String importId = activeImport(db);
            if (importId == null) return result;

            // Each clause appends its placeholder and its argument together, keeping the arguments
            // in the same order as the question marks. Blank filters add nothing, so with all
            // filters null the query returns every channel of the active import.
            StringBuilder where = new StringBuilder("import_id=?");
            ArrayList<String> args = new ArrayList<String>();
            args.add(importId);
            if (!empty(category)) {
                where.append(" AND group_name=? COLLATE NOCASE");
                args.add(category);
            }
            if (!empty(categoryId)) {
                where.append(" AND category_id=?");
                args.add(categoryId);
            }
            if (!empty(search)) {
                where.append(" AND (name LIKE ? OR group_name LIKE ?)");
                // Wrapping the term in percent signs makes LIKE match it anywhere in the name or
                // group name.
                String like = "%" + search + "%";
                args.add(like);
                args.add(like);
            }
            if (type != null) {
                where.append(" AND content_type=?");
                args.add(type.name());
            }

            cursor = db.query("channels", new String[]{"id", "name", "logo_url", "stream_url", "group_name", "content_type"},
                    where.toString(), args.toArray(new String[0]), null, null, "name COLLATE NOCASE", null);

            while (cursor.moveToNext()) {
                ContentType itemType;
                try {
                    // Column indexes follow the projection order above. Rows whose content_type
                    // does not parse become LIVE.
                    itemType = ContentType.valueOf(cursor.getString(5));
                } catch (Throwable ignored) {
                    itemType = ContentType.LIVE;
                }
                result.add(new Channel(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        itemType));
            }
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Opens the database read-only. Any failure, such as a missing file, returns null, and every
     * caller turns that into an empty result.
     */
    private static SQLiteDatabase open(Context context) {
        try {
            return SQLiteDatabase.openDatabase(context.getDatabasePath("catalog.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String activeImport(SQLiteDatabase db) {
        // Reads one metadata row. If there is none, the result is null and callers return empty
        // lists instead of querying channels.
        Cursor cursor = db.rawQuery("SELECT value FROM metadata WHERE key='active_import'", null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // Reads MainActivity's private "activeType" field by reflection.
    private static ContentType activeType(MainActivity activity) {
        // Any failure, such as a missing field or a value that is not a ContentType, returns null,
        // which callers treat as no type filter.
        try {
            Field field = MainActivity.class.getDeclaredField("activeType");
            field.setAccessible(true);
            return (ContentType) field.get(activity);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static ContentType typeOf(HomeSection section) {
        try {
            // A null items list throws inside the try and also yields null.
            return section.getItems().isEmpty() ? null : section.getItems().get(0).getType();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Lower scores rank higher: 0 for an exact match, 1 for a prefix, 2 for a match bordered by a
     * space, 3 for a plain substring and 4 for no match in the name. The caller normalizes both
     * arguments first.
     */
    private static int score(String name, String search) {
        if (name.equals(search)) return 0;
        if (name.startsWith(search)) return 1;
        if (name.contains(" " + search) || name.contains(search + " ")) return 2;
        if (name.contains(search)) return 3;
        return 4;
    }

    private static String normalize(String value) {
        // Null becomes an empty string, so score and the comparator never receive null from this
        // step.
        return value == null ? "" : value.toLowerCase(Locale.ROOT).trim();
    }

    private static boolean empty(String value) {
        // Whitespace-only values count as empty, so a category of " " adds no filter.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Holds one category row: its category_id (which may be null), group name, content type, and
     * whether a label should show the type.
     */
    private static final class CategoryRef {
        final String id;
        final String name;
        final ContentType type;
        final boolean showType;

        CategoryRef(String id, String name, ContentType type, boolean showType) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.showType = showType;
        }

        String label() {
            if (!showType) return name;
            // Any type other than LIVE or MOVIE, including null, gets the "Series" suffix.
            String suffix = type == ContentType.LIVE ? "TV" : type == ContentType.MOVIE ? "Películas" : "Series";
            return name + "  ·  " + suffix;
        }
    }
}
