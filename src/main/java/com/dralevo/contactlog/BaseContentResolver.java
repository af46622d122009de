package com.dralevo.contactlog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralevo.util.NbbUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Provides a base class for building content resolvers.
 * This class encapsulates common functionality such as querying data from the content provider,
 * observing changes to the content, and applying custom filters and sorting.
 *
 * <p><b>Subclass Responsibilities:</b>
 * <ul>
 *     <li>Specify the URI of the content provider by implementing {@link #getContentUri()}.</li>
 *     <li>Provide the desired data columns (projection) via {@link #getProjection()}.
 *         Return {@code null} to retrieve all available columns.</li>
 *     <li>Define the sorting column using {@link #getSortColumn()}. Return {@code null} for no explicit sorting.</li>
 *     <li>Define the sort direction via {@link #getSortDirection()}. Use the constants
 *         {@link #SORT_DIRECTION_ASCENDING} or {@link #SORT_DIRECTION_DESCENDING}.
 *         This is only applied if the sort column is not null. Return {@link #SORT_DIRECTION_UNDEFINED}
 *         if the direction is not specified.</li>
 *     <li>Specify the SQL WHERE clause with placeholders via {@link #getSelection()}.
 *         Return {@code null} for no selection clause.</li>
 *     <li>Provide arguments for the SQL WHERE clause placeholders via {@link #getSelectionArgs()}.
 *         Return {@code null} for no selection arguments.</li>
 *     <li>Specify the permissions required to access the content using {@link #getRequiredPermissions()}.
 *         Override {@link #areContentResolverRequiredPermissionsGranted()} for more complex
 *         permission logic if necessary.</li>
 * </ul>
 *
 * @param <T> The type of data object that this resolver will produce after parsing the content (e.g., a
 *            {@code PhoneLookupAccount[]}).
 */

public abstract class BaseContentResolver<T> extends ContentResolver
{
    /**
     * Callback fired from the content observer after the data is queried again. The value is null
     * when the required permissions are not granted.
     */
    @SuppressWarnings("unused")
    public interface OnContentChangedListener<T>
    {
        void onContentChanged(@Nullable T newContent);
    }

    /**
     * Builds a WHERE clause by joining the added clauses with " AND ", in the order they were
     * added.
     */
    public static class SelectionBuilder
    {
        private final ArrayList<String> clauses = new ArrayList<>();

        public String build()
        {
            // An empty builder yields null, which the content resolver treats as "no selection",
            // so every row matches.
            if (clauses.size() == 0)
            {
                return null; // No clauses added, so no selection.
            }
            else
            {
                return TextUtils.join(" AND ", clauses);
            }
        }

        public SelectionBuilder addNotNull(@NonNull String field)
        {
            clauses.add(String.format(Locale.US, "%s IS NOT NULL", field));
            return this;
        }

        /**
         * A null value adds no clause at all, so the filter is dropped rather than matching NULL.
         * The value is put into the SQL text as is, not as a ? argument, so strings are not
         * quoted. For example, ("contact_id", 42L) gives "contact_id = 42".
         */
        public SelectionBuilder addSelection(String s, Object value)
        {
            if (value != null)
            {
                clauses.add(String.format(Locale.US, "%1$s = %2$s", s, String.valueOf(value)));
            }
            return this;
        }

        /**
         * The string is added verbatim. The caller must supply a complete, valid SQL condition.
         */
        public SelectionBuilder addString(@NonNull String s)
        {
            clauses.add(s);
            return this;
        }
    }

    /**
     * Direction codes read by queryContent. Any value other than ascending or descending leaves
     * the direction off the sort order.
     */
    public static final int SORT_DIRECTION_UNDEFINED = -1;
    public static final int SORT_DIRECTION_ASCENDING = 0;
    public static final int SORT_DIRECTION_DESCENDING = 1;
    public static final int NO_QUERY_LIMIT = -1;

    private final ContentObserver contentObserver;
    private final Context context;
    private String customFilter;
    private boolean isExactMatch;
    private OnContentChangedListener<T> contentChangedListener;

    public BaseContentResolver(Context context)
    {
        // The super constructor is given the original context, while the stored field keeps the
        // application context so that no Activity is held.
        super(context);
        this.context = context.getApplicationContext();
        // A null Handler means onChange runs on whatever thread delivers the notification. The
        // listener then gets fresh data from a synchronous query on that same thread.
        this.contentObserver = new ContentObserver(null){
            @Override
            public void onChange(boolean s, Uri uri)
            {
                //Content changed. Re fetching data.
                if (contentChangedListener != null) {
                    contentChangedListener.onContentChanged(getContent());
                }
            }
        };
        // Starts as an empty string so getCustomFilter never returns null.
        customFilter = "";
    }

    /**
     * Builds the sort order from the column and direction, then queries through the application
     * context's resolver. For example, column "name" with DESCENDING gives "name DESC". The
     * returned cursor may be null, and parseCursor must close it.
     */
    private Cursor queryContent()
    {
        String sortMode = getSortColumn();

        if (sortMode != null)
        {
            if (getSortDirection() == SORT_DIRECTION_DESCENDING)
            {
                sortMode += " DESC";
            }
            else if (getSortDirection() == SORT_DIRECTION_ASCENDING)
            {
                sortMode += " ASC";
            }
            //else the sort direction is not defined. Do not add either direction.
        }
        //else the sortMode is null. Do not add a direction.

        return context.getContentResolver().query(getContentUri(), getProjection(), getSelection(), getSelectionArgs(), sortMode);
    }

    @NonNull
    protected abstract Uri getContentUri();

    /**
     * Returns the column names for the full query.
     * Return a null {@link String} array to return all columns.
     *
     * @return The column names to be queried.
     */
    protected abstract String[] getProjection();

    /**
     * Returns the Column to order by.
     *
     * @return The column to order by.
     */
    protected abstract String getSortColumn();

    /**
     * The direction to order by.
     * Return one of the following:
     * {@link #SORT_DIRECTION_ASCENDING}
     * {@link #SORT_DIRECTION_DESCENDING}
     * {@link #SORT_DIRECTION_UNDEFINED}
     *
     * @return The direction to sort if a sort column is defined otherwise this has no effect.
     */
    protected abstract int getSortDirection();

    protected abstract String getSelection();

    protected abstract String[] getSelectionArgs();

    /**
     * Returns the permissions required to perform this query.
     * If they are not all granted, {@link #getContent()} returns null.
     *
     * @return The permissions required for the query to be made.
     */
    protected abstract String[] getRequiredPermissions();

    @NonNull
    public Context getContext() { return context; }

    /**
     * Returns true if the current user has permission to access the data.
     * <p>
     * If you have more complex permission requirements they should be overridden here. For example if you request if the app is the current default dialer/texting app.
     *
     * @return True if the current user has permission to access the data otherwise false.
     */
    public boolean areContentResolverRequiredPermissionsGranted()
    {
        return NbbUtils.checkAllPermissionGranted(context, getRequiredPermissions());
    }

    /**
     * Counterpart of observe(). Call it when the caller no longer needs updates so the observer is
     * released.
     */
    public void detach()
    {
        unregisterContentObserver(contentObserver);
    }


    /**
     * Will query the content and return its parsed version.
     *
     * @return Parsed version of the query, or null if the required permissions are not granted.
     */
    public T getContent()
    {
        // The permission check comes first so that no query is made without permission. The caller
        // gets null instead of a SecurityException.
        if (areContentResolverRequiredPermissionsGranted())
        {
            return parseCursor(queryContent());
        }
        else
            return null;
    }

    /**
     * Receives a cursor that may be null. Implementations own the cursor and must close it.
     */
    protected abstract T parseCursor(Cursor cursor);

    /**
     * Stores an optional custom filter for use by the query.
     *
     * @param customFilter Filter text. A null value is stored as an empty string.
     * @param isExactMatch Whether the filter should match exactly.
     */
    public void setCustomFilter(String customFilter, boolean isExactMatch)
    {
        this.isExactMatch = isExactMatch;
        this.customFilter = customFilter == null ? "" : customFilter;
    }

    public String getCustomFilter()
    {
        return this.customFilter;
    }

    public boolean getIsExactMatch() {
        return this.isExactMatch;
    }

    /**
     * Registering with true for descendants means changes under any sub-URI of getContentUri()
     * also trigger a reload.
     */
    public void observe()
    {
        registerContentObserver(getContentUri(), true, contentObserver);
    }

    public void setOnContentChangedListener(@Nullable OnContentChangedListener<T> listener) {
        this.contentChangedListener = listener;
    }
}
