/*
 * Stores shopping-cart items in a local SQLite table and exposes it as a content provider whose
 * URIs name either the whole table or one row by its _id. DatabaseHelper creates the table when
 * the database is first opened, and drops and rebuilds it when the version rises. onCreate must
 * run before any query, insert, update or delete, because they all use the helper it builds.
 * Delete, insert and update notify observers on the URI they were given, and query registers its
 * cursor on the URI it served, so readers see changes. The static helpers at the bottom go through
 * the ContentResolver rather than the helper, mapping CartSku objects to and from rows.
 */
package com.altalor.shiyike.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.altalor.shiyike.bean.CartSku;

import java.util.ArrayList;

public class StoreProvider extends ContentProvider {
	/**
	 * Both the UriMatcher patterns and CONTENT_URI are built from this value, so changing it
	 * changes every URI the class accepts and produces.
	 */
	public static final String AUTHORITY = "com.teneke.store.storeprovider";

	/**
	 * Database specific constant declarations
	 */

	private static final int DATABASE_VERSION = 2;
	/**
	 * Passed with DATABASE_VERSION to SQLiteOpenHelper; raising the version makes onUpgrade drop
	 * the cart table and recreate it empty, so stored cart rows are lost.
	 */
	private static final String DATABASE_NAME = "store.db";

	/**
	 * Set in onCreate and null until then; shared by every CRUD method, each of which asks it for
	 * a writable database.
	 */
	private SQLiteOpenHelper mOpenHelper;

	/**
	 * Cart store table
	 * <P>
	 * Provides the public URI, MIME types and column names of the cart table.
	 */
	public static class CartStroeClass {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/tbCartStore");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of cart items.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.teneke.cartstroe";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * cart item.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.teneke.cartstroe";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id ASC";
		/**
		 * 缓存表ID
		 */
		public static final String STORE_ID = "_id";
		/**
		 * 购物车中分店中商品表的id,非产品ID
		 */
		public static final String STORE_CART_ID = "cart_id";
		/**
		 * 缓存产品ID
		 */
		public static final String STORE_SKU_ID = "sku_id";
		/**
		 * 缓存产品名称
		 */
		public static final String STORE_SKU_NAME = "sku_name";
		/**
		 * 缓存产品出厂价
		 */
		public static final String STORE_SKU_FACTORY_PRICE = "sku_factory_price";
		/**
		 * 缓存产品市场价
		 */
		public static final String STORE_SKU_MARKET_PRICE = "sku_market_price";
		/**
		 * 缓存产品头像
		 */
		public static final String STORE_SKU_AVATAR = "sku_avatar";
		/**
		 * 缓存产品个数
		 */
		public static final String STORE_SKU_COUNT = "sku_count";
		/**
		 * 缓存店面ID
		 */
		public static final String STORE_STORE_ID = "store_id";
		/**
		 * 缓存店面名称
		 */
		public static final String STORE_STORE_NAME = "store_name";
		/**
		 * 缓存产品是否被选中:0未选中，1选中
		 */
		public static final String STORE_IS_CHOOSED = "ischoosed";

		/**
		 * Lists every column in table order; the static readers pass it to query and then look
		 * columns up by name, so a new column must be added here too before it can be read.
		 */
		public static final String[] Projection = { STORE_ID, STORE_CART_ID,
				STORE_SKU_ID, STORE_SKU_NAME, STORE_SKU_FACTORY_PRICE,
				STORE_SKU_MARKET_PRICE, STORE_SKU_AVATAR, STORE_SKU_COUNT,
				STORE_STORE_ID, STORE_STORE_NAME, STORE_IS_CHOOSED };
	}

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * SQLiteOpenHelper calls onCreate or onUpgrade lazily on the first getWritableDatabase
		 * call, not in this constructor.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names must stay in step with the CartStroeClass constants; sku_id is declared
			// TEXT although callers store and read it as an int.
			db.execSQL("CREATE TABLE " + TABLE_TBCARTSTORE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,cart_id INTEGER,sku_id TEXT,sku_name TEXT,sku_factory_price REAL,sku_market_price REAL,sku_avatar TEXT,sku_count INTEGER,store_id TEXT,store_name TEXT,ischoosed INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("10EKE", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// oldVersion is not consulted: any upgrade discards the table, and onCreate then
			// rebuilds the current schema.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TBCARTSTORE);
			onCreate(db);
		}
	}

	/**
	 * Used both as the SQL table name and as the URI path segment, so CONTENT_URI's path must
	 * equal it.
	 */
	private static final String TABLE_TBCARTSTORE = "tbCartStore";

	/**
	 * Codes returned by sUriMatcher: CART_STORE for the table path, CART_STORE_ID for that path
	 * followed by a numeric row id.
	 */
	private static final int CART_STORE = 101;
	private static final int CART_STORE_ID = 102;

	private static final UriMatcher sUriMatcher;

	/**
	 * A block that instantiates and sets static objects
	 */
	static {
		// With NO_MATCH, match() returns -1 for any other URI, which delete, getType, insert and
		// update turn into IllegalArgumentException.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(StoreProvider.AUTHORITY, TABLE_TBCARTSTORE,
				CART_STORE);
		// '#' matches only a numeric segment, so .../tbCartStore/5 maps to CART_STORE_ID and
		// .../tbCartStore/abc matches nothing.
		sUriMatcher.addURI(StoreProvider.AUTHORITY, TABLE_TBCARTSTORE + "/#",
				CART_STORE_ID);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String finalWhere;

		int count;

		// The table URI deletes with the caller's selection as given; a row URI narrows to one _id
		// and ANDs any extra selection onto it.
		switch (sUriMatcher.match(uri)) {
		case CART_STORE:
			count = db.delete(TABLE_TBCARTSTORE, selection, selectionArgs);
			break;
		case CART_STORE_ID:
			// Path segments are [tbCartStore, id], so index 1 is the row id, and the '#' pattern
			// guarantees it is numeric.
			String noteId = uri.getPathSegments().get(1);

			finalWhere = CartStroeClass.STORE_ID + "= " + noteId;

			if (!TextUtils.isEmpty(selection)) {
				// The parentheses keep an OR in the caller's selection from escaping the _id
				// limit, e.g. "_id= 5 AND (a=1 OR b=2)".
				finalWhere = finalWhere + " AND (" + selection + ")";
			}
			count = db
					.delete(TABLE_TBCARTSTORE, finalWhere, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the exact URI passed in are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case CART_STORE:
			return CartStroeClass.CONTENT_TYPE;
		case CART_STORE_ID:
			return CartStroeClass.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Uri mUri = null;
		switch (sUriMatcher.match(uri)) {
		case CART_STORE:
			// insert returns -1 on failure; mUri then stays null, and the caller receives null.
			long row = db.insert(TABLE_TBCARTSTORE, null, initialValues);

			Log.e("10EKE", "Insert row id:" + row);

			if (row != -1) {
				mUri = ContentUris.withAppendedId(CartStroeClass.CONTENT_URI,
						row);
			}
			// Observers are notified whether or not the insert succeeded.
			getContext().getContentResolver().notifyChange(uri, null);

			return mUri;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened on first use by a CRUD method.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// For a row URI, appendWhere adds the _id condition, which SQLiteQueryBuilder ANDs with
		// the caller's selection.
		switch (sUriMatcher.match(uri)) {
		case CART_STORE:
			qb.setTables(TABLE_TBCARTSTORE);
			break;

		case CART_STORE_ID:
			qb.setTables(TABLE_TBCARTSTORE);
			qb.appendWhere(CartStroeClass.STORE_ID + "= "
					+ uri.getPathSegments().get(1));
			break;
		default:
			// Unknown URIs leave the tables unset.
			break;
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Registers the cursor on the queried URI, so a later notifyChange on that URI makes the
		// cursor report a change.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		String finalWhere;

		int count;

		// Same URI handling as delete: the table URI uses selection as given, and a row URI
		// prepends the _id condition.
		switch (sUriMatcher.match(uri)) {
		case CART_STORE:
			count = db
					.update(TABLE_TBCARTSTORE, values, selection, selectionArgs);
			break;

		case CART_STORE_ID:
			String noteId = uri.getPathSegments().get(1);

			finalWhere = CartStroeClass.STORE_ID + "= " + noteId;

			if (!TextUtils.isEmpty(selection)) {
				finalWhere = finalWhere + " AND (" + selection + ")";
			}

			count = db.update(TABLE_TBCARTSTORE, values, finalWhere,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Upserts keyed by sku_id: when a row with the same non-zero sku_id exists, every such row
	 * gets all the mapped columns overwritten, so quantity is replaced, not added; otherwise a new
	 * row is inserted. Returns true when at least one row was updated or the insert produced a
	 * URI. store_id and store_name are never written, so an update keeps their old values and an
	 * insert leaves them null.
	 */
	public static boolean insertOrUpdateCart(Context context, CartSku cartsku) {
		boolean result = false;
		ContentValues ctV = new ContentValues();
		ctV.put(CartStroeClass.STORE_CART_ID, cartsku.getId());
		ctV.put(CartStroeClass.STORE_SKU_ID, cartsku.getSkuId());
		ctV.put(CartStroeClass.STORE_SKU_NAME, cartsku.getSkuName());
		ctV.put(CartStroeClass.STORE_SKU_FACTORY_PRICE, cartsku.getPrice());
		ctV.put(CartStroeClass.STORE_SKU_MARKET_PRICE, cartsku.getMarketPrice());
		ctV.put(CartStroeClass.STORE_SKU_AVATAR, cartsku.getAvatar());
		ctV.put(CartStroeClass.STORE_SKU_COUNT, cartsku.getQuantity());
		ctV.put(CartStroeClass.STORE_IS_CHOOSED, cartsku.getIsChoosed());

		// A skuId of 0 skips the lookup and inserts; isExistInCartStoreTb also returns false for
		// negative ids, so those insert too.
		if (cartsku.getSkuId() != 0
				&& StoreProvider.isExistInCartStoreTb(context,
						cartsku.getSkuId())) {
			// 已存在，更新
			result = context.getContentResolver().update(CartStroeClass.CONTENT_URI,
					ctV, CartStroeClass.STORE_SKU_ID + " = ?",
					new String[] { String.valueOf(cartsku.getSkuId()) }) > 0;
		} else {
			// 不存在，插入
			result = context.getContentResolver().insert(CartStroeClass.CONTENT_URI, ctV) != null;
		}

		return result;
	}

	/**
	 * Reads each row into a CartSku in cursor order, since no sort order is given; returns an
	 * empty list, never null, when the query yields no cursor.
	 */
	public static ArrayList<CartSku> getCartSkusFormTb(Context context) {
		Cursor c = context.getContentResolver().query(
				CartStroeClass.CONTENT_URI, CartStroeClass.Projection, null,
				null, null);
		ArrayList<CartSku> t = new ArrayList<CartSku>();
		if (c != null) {

			// A fresh cursor sits before the first row, so this call returns false and leaves it
			// there; the moveToNext loop then starts at the first row.
			c.moveToPrevious();

			while (c.moveToNext()) {
				CartSku carsku = new CartSku();
				carsku.setSkuId(c.getInt(c
						.getColumnIndex(CartStroeClass.STORE_SKU_ID)));
				carsku.setSkuName(c.getString(c
						.getColumnIndex(CartStroeClass.STORE_SKU_NAME)));
				carsku.setPrice(c.getDouble(c
						.getColumnIndex(CartStroeClass.STORE_SKU_FACTORY_PRICE)));
				carsku.setMarketPrice(c.getDouble(c
						.getColumnIndex(CartStroeClass.STORE_SKU_MARKET_PRICE)));
				carsku.setAvatar(c.getString(c
						.getColumnIndex(CartStroeClass.STORE_SKU_AVATAR)));
				// cart_id is read back into setId, matching insertOrUpdateCart, which stores getId
				// in that column.
				carsku.setId(c.getInt((c
						.getColumnIndex(CartStroeClass.STORE_CART_ID))));
				carsku.setQuantity(c.getInt(c
						.getColumnIndex(CartStroeClass.STORE_SKU_COUNT)));
				carsku.setIsChoosed(c.getInt(c
						.getColumnIndex(CartStroeClass.STORE_IS_CHOOSED)));
				t.add(carsku);
			}
			c.close();
			return t;
		} else {
			return t;
		}

	}

	public static int addToCart(CartSku cartsku) {

		return -1;
	}

	public static int reduceFromCart(int cartId) {

		return -1;
	}

	public static int ModifyCountInCart(int cartId, int count) {

		return -1;
	}

	public static int deleteFromCart(int cartId) {

		return -1;
	}

	public static int clearCart() {

		return -1;
	}

	/**
	 * Returns total quantity, not row count: rows with counts 2 and 3 give 5. An empty table or a
	 * null cursor gives 0.
	 */
	public static int getCartCount(Context context) {
		int count = 0;
		Cursor cur = context.getContentResolver().query(
				CartStroeClass.CONTENT_URI, CartStroeClass.Projection, null,
				null, null);
		if (null != cur) {
			cur.moveToPrevious();

			while (cur.moveToNext()) {
				int skucount = cur.getInt(cur
						.getColumnIndex(CartStroeClass.STORE_SKU_COUNT));
				count += skucount;
			}
		}
		if (cur != null) {
			cur.close();
		}
		return count;
	}

	/**
	 * 判断产品是否已存在于本地购物车数据库中
	 * 
	 * @param context
	 * @param skuId
	 * @return
	 */
	private static boolean isExistInCartStoreTb(Context context, int skuId) {

		// Only positive ids are looked up, and the int goes straight into the selection text, e.g.
		// "sku_id = 42". The result is true when at least one row matches, and the cursor is
		// closed on both paths.
		if (skuId > 0) {
			Cursor c = context.getContentResolver().query(
					CartStroeClass.CONTENT_URI, CartStroeClass.Projection,
					CartStroeClass.STORE_SKU_ID + " = " + skuId, null, null);
			if (c != null && c.getCount() > 0) {
				c.close();
				return true;
			} else if (c != null)
				c.close();
			return false;
		}
		return false;
	}

}
