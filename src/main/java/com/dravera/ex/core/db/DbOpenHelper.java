/*
 * Keeps the app's SQLite database file, exchange.db, along with the SQL that builds and migrates
 * its tables for spot coins, futures symbols, futures tickers and favorites. A fresh file goes
 * through onCreate, which builds the version 17 schema straight from the CREATE constants. An
 * existing file goes through onUpgrade, which calls execUpgrade once for each version between the
 * stored number and the current one. Some steps rebuild coin_market through a temp table, and one
 * merges two favorite tables into tb_all_favorite. Callers share one helper through getInstance,
 * can drop it with closeDB, and can tell ContentResolver observers about changes with sendNotify.
 */
package com.dravera.ex.core.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.ice.work.lib.utils.LogUtil;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Full coin_market schema for new installs. It carries every column the upgrade steps add
     * (display_order, asset_name, flag, flag_order, allow_at, gear, list_black) and no chain
     * column, which matches a file after the version 15 rebuild. That way both paths end with the
     * same columns.
     */
    private static final String CREATE_COIN_TABLE = "CREATE TABLE  IF NOT EXISTS coin_market (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, spot_id long, deal double, high double, last double, volumn double, low double, base TEXT, quote TEXT, isRec integer, classes TEXT, base_asset_precision integer, quote_asset_precision integer, status integer, minquantity double, tick double, display_order integer default 0, open double, asset_name TEXT, flag TEXT,flag_order INTEGER, allow_at Long, gear INTEGER, list_black TEXT DEFAULT '');";

    /**
     * Schema version handed to SQLiteOpenHelper. It equals the highest case in execUpgrade, so
     * raising it needs a new case there and the same change in the CREATE strings that onCreate
     * runs.
     */
    private static final int DATABASE_VERSION = 17;
    /**
     * Shared helper, created lazily by getInstance and set back to null by closeDB.
     */
    private static DbOpenHelper instance = null;
    /**
     * Set once in the constructor from the application context and used only by sendNotify.
     */
    private final ContentResolver mContentResolver;

    private DbOpenHelper(Context context) {
        // The framework compares this version with the one stored in the file when the database is
        // first opened, and from that picks onCreate, onUpgrade or neither.
        super(context, "exchange.db", null, DATABASE_VERSION);
        mContentResolver = context.getContentResolver();
    }

    /**
     * Returns the one shared helper and builds it on the first call. Later calls ignore their
     * context argument until closeDB clears the instance.
     */
    public static  DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is passed on, so the helper never keeps a reference to
            // whatever short-lived context the caller used.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    // 期货币对表
    private static final String CREATE_FUTURES_SYMBOL = "CREATE TABLE  IF NOT EXISTS tb_futures_symbol ( "
            + "position_open_type int(10) NOT NULL , " 
            + "future_type int(10) NOT NULL , "
            + "settle_coin VARCHAR(20) NOT NULL , " 
            + "price_scale int(10) NOT NULL , " 
            + "vol_scale int(10) NOT NULL , "
            + "amount_scale INTEGER DEFAULT 4 , "
            + "price_unit decimal(40,18) NOT NULL , " 
            + "vol_unit decimal(40,18) NOT NULL , " 
            + "min_vol decimal(40,18) NOT NULL , "
            + "max_vol decimal(40,18) NOT NULL , " 
            + "taker_fee_rate decimal(40,18) NOT NULL , " 
            + "maker_fee_rate decimal(40,18) NOT NULL , "
            + "risk_base_vol decimal(40,18) DEFAULT NULL , " 
            + "risk_incr_vol decimal(40,18) DEFAULT NULL , " 
            + "risk_incr_mmr decimal(40,18) DEFAULT NULL, "
            + "risk_incr_imr decimal(40,18) DEFAULT NULL , " 
            + "state int(10) DEFAULT NULL , " 
            + "risk_limit_type VARCHAR(20) DEFAULT NULL , " 
            + "market_order_max_level int(10) DEFAULT NULL , " 
            + "depth_step_list VARCHAR(80) DEFAULT NULL , " 
            + "symbol VARCHAR(40,18) DEFAULT NULL , "
            + "show_name VARCHAR(20) DEFAULT NULL , " 
            + "show_name_en VARCHAR(20) DEFAULT NULL , " 
            + "base VARCHAR(20) DEFAULT NULL , "
            + "quote VARCHAR(20) DEFAULT NULL , " 
            + "base_name VARCHAR(40) DEFAULT NULL , "
            + "quote_name VARCHAR(40) DEFAULT NULL , " 
            + "face_value decimal(40,18) DEFAULT NULL , " 
             + "min_lvg int(10) DEFAULT NULL , " 
            + "max_lvg int(10) DEFAULT NULL , " 
            + "mmr decimal(40,18) DEFAULT NULL , " 
            + "imr decimal(40,18) DEFAULT NULL , "
            + "risk_level int(10) DEFAULT NULL , " 
            + "is_new INTEGER DEFAULT 0 , "
            + "is_hot INTEGER DEFAULT 0 , "
            + "is_hide INTEGER DEFAULT 0 , "
            + "show_app_countdown INTEGER DEFAULT 0 , "
            + "sort INTEGER DEFAULT 999 , "
            + "logo_icon_url VARCHAR(64) DEFAULT '' , "
            + "limit_max_vol decimal(40,18) DEFAULT 0.0 , "
            + "auto_delivery INTEGER DEFAULT 0" + ")";

    // 新增统一收藏表
    private static final String CREATE_ALL_FAVORITE = "CREATE TABLE IF NOT EXISTS tb_all_favorite " +
            "(user_id TEXT NOT NULL DEFAULT 'guest', " +
            "type TEXT NOT NULL, " +
            "coin_key TEXT NOT NULL, " +
            "self_order INTEGER ," +
            "all_order INTEGER," +
            "UNIQUE(user_id,type,coin_key));";

    // 期货动态表
    private static final String CREATE_FUTURES_TICKER = "CREATE TABLE  IF NOT EXISTS tb_futures_ticker ( " 
            + "contract_id int(10) DEFAULT NULL , "
            + "symbol VARCHAR(20) NOT NULL , " 
            + "bid1 decimal(40,18) DEFAULT NULL , "
            + "ask1 decimal(40,18) DEFAULT NULL , " 
            + "volume_24 decimal(40,18) DEFAULT NULL , "
            + "amount_24 decimal(40,18) DEFAULT NULL , " 
            + "lowest_24_price decimal(40,18) DEFAULT NULL , "
            + "hold_Vol decimal(40,18) DEFAULT NULL , " 
            + "highest_24_price decimal(40,18) DEFAULT NULL , "
            + "rise_fall_rate decimal(40,18) DEFAULT NULL , " 
            + "index_price decimal(40,18) DEFAULT NULL , "
            + "fair_price decimal(40,18) DEFAULT NULL , "
            + "funding_Rate decimal(40,18) DEFAULT NULL , " 
            + "cur_Price decimal(40,18) DEFAULT NULL )"; 


    /**
     * Runs only when the file has no tables yet, and builds version 17 directly, so none of the
     * execUpgrade cases run for a new install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The four CREATE statements share one explicit transaction. setTransactionSuccessful is
        // reached only if every execSQL before it returns without throwing.
        db.beginTransaction();
        try {
            db.execSQL(CREATE_COIN_TABLE);
            db.execSQL(CREATE_FUTURES_SYMBOL);
            db.execSQL(CREATE_FUTURES_TICKER);

            db.execSQL(CREATE_ALL_FAVORITE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure is printed and logged but not rethrown, so onCreate still returns normally
            // to the framework.
            e.printStackTrace();
            LogUtil.d(this.getClass().getSimpleName(), "onCreate,ERROR,e:" + e.getMessage() );
        }finally {
            // endTransaction runs in every case. If the success mark was skipped, it does not
            // commit the CREATE statements.
            db.endTransaction();
        }

    }

    /**
     * Applies the schema change that belongs to exactly one target version, and onUpgrade calls it
     * once per version in ascending order. Each case wraps its statements in its own try/catch and
     * only logs a failure, so a failed step does not stop the later versions from running. Version
     * numbers with no case, such as 1 to 4, fall to default and change nothing.
     */
    private void execUpgrade(SQLiteDatabase db, int newVersion) {
        switch (newVersion) {
            case 5:
                try {
                    // Without a DEFAULT clause, every existing row gets NULL here. The onCreate
                    // schema instead declares display_order with default 0.
                    db.execSQL("ALTER TABLE coin_market ADD COLUMN display_order INTEGER");
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            case 6:
                try {
                    // Statements in one try run in order. If the first throws, the second is
                    // skipped and only the log line records it.
                    db.execSQL("ALTER TABLE coin_market ADD COLUMN asset_name TEXT");
                    db.execSQL("ALTER TABLE coin_market ADD COLUMN chain TEXT");
                } catch (Exception e) {
                   XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            case 7:
                try {
                    db.execSQL("CREATE TABLE coin_futures");
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            case 8:
                try {
                    // Plain DROP TABLE throws when the table is absent. The catch logs that and
                    // the loop moves on to the next version.
                    db.execSQL("DROP TABLE coin_futures");
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            case 9:
                try {
                    db.execSQL("DROP TABLE coin_futures_s");
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            case 10:
                try {
                    // All three ALTERs share one try, so a failure on one leaves the columns after
                    // it unadded in this step.
                    db.execSQL("ALTER TABLE coin_market ADD COLUMN flag TEXT");
                    db.execSQL("ALTER TABLE coin_market ADD COLUMN flag_order INTEGER");
                    db.execSQL("ALTER TABLE coin_market ADD COLUMN allow_at Long");
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            case 11:
                try {
                    // The drop comes first in the same try. If it throws, gear is not added by
                    // this step.
                    db.execSQL("DROP TABLE favor_market");
                    db.execSQL("ALTER TABLE coin_market ADD COLUMN gear INTEGER");
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            case 12:
                try {
                    // adjustFavorite rebuilds coin_market first. tb_spot_favorite is created only
                    // if that rebuild returns without throwing, because both share this try.
                    adjustFavorite(db);

                    // add_order is the AUTOINCREMENT key, so each new favorite gets a larger
                    // number than earlier ones. upgrade16 later uses this value as the ordering
                    // value.
                    String favoriteTBSql = "CREATE TABLE tb_spot_favorite (coin_id INTEGER , add_order INTEGER PRIMARY KEY AUTOINCREMENT );";
                    db.execSQL(favoriteTBSql);
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            case 13:
                try {
                    // Futures favorites get a table shaped like the spot one, keyed by symbol
                    // instead of coin_id.
                    String futuresFavoriteTBSql = "CREATE TABLE tb_futures_favorite (symbol VARCHAR(20) , add_order INTEGER PRIMARY KEY AUTOINCREMENT );";
                    db.execSQL(futuresFavoriteTBSql);

                    // Both constants use CREATE TABLE IF NOT EXISTS, so these two lines do not
                    // throw when the tables already exist.
                    db.execSQL(CREATE_FUTURES_SYMBOL);

                    db.execSQL(CREATE_FUTURES_TICKER);
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            case 14:
                // Each ADD COLUMN uses the same default as CREATE_FUTURES_SYMBOL, so existing
                // futures rows read, for example, amount_scale 4, sort 999 and limit_max_vol 0.0
                // without any rows being rewritten.
                try {
                    // 为期货对表添加新字段
                    db.execSQL("ALTER TABLE tb_futures_symbol ADD COLUMN amount_scale INTEGER DEFAULT 4");
                    db.execSQL("ALTER TABLE tb_futures_symbol ADD COLUMN base_name VARCHAR(40) DEFAULT NULL");
                    db.execSQL("ALTER TABLE tb_futures_symbol ADD COLUMN quote_name VARCHAR(40) DEFAULT NULL");
                    db.execSQL("ALTER TABLE tb_futures_symbol ADD COLUMN is_new INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_futures_symbol ADD COLUMN is_hot INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_futures_symbol ADD COLUMN is_hide INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_futures_symbol ADD COLUMN show_app_countdown INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_futures_symbol ADD COLUMN sort INTEGER DEFAULT 999");
                    db.execSQL("ALTER TABLE tb_futures_symbol ADD COLUMN logo_icon_url VARCHAR(64) DEFAULT ''");
                    db.execSQL("ALTER TABLE tb_futures_symbol ADD COLUMN limit_max_vol decimal(40,18) DEFAULT 0.0");
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            case 15:
                try {
                    // Rebuilds coin_market without the chain column that version 6 added.
                    deleteChanInCoinMarket(db);
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            case 16:
                try {
                    // upgrade16 has no catch of its own, so any failure in it lands here. This log
                    // line omits the version number that the other cases include.
                    upgrade16(db);
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeError,E:" + e.getMessage());
                }
                break;
            // 新增黑名单列，list_black
            case 17:
                try {
                    // DEFAULT '' gives every existing row an empty string rather than NULL, the
                    // same value a new install's rows get.
                    db.execSQL("ALTER TABLE coin_market ADD COLUMN list_black TEXT DEFAULT ''");
                } catch (Exception e) {
                    XLog.d("DbOpenHelper,upgradeException,exception:" + e.getMessage() + ";newVersion:" + newVersion);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves favorites from the spot and futures tables into tb_all_favorite under user 'guest',
     * then drops the old tables. Nothing here catches, so if the INSERT throws, the DROP
     * statements are never reached and both old tables stay in place. CREATE_ALL_FAVORITE uses IF
     * NOT EXISTS, so its first statement does not fail when the table is already there.
     */
    private void upgrade16(SQLiteDatabase db) {
        // 创建新表
        db.execSQL(CREATE_ALL_FAVORITE);
        // 合并现货与期货收藏
        StringBuilder combineFutures = new StringBuilder()
                .append("WITH futures_data AS ( SELECT 'futures' AS type , symbol AS coin_key , add_order AS self_order , add_order AS order_for_sort FROM tb_futures_favorite ), ")
                .append("spot_data AS ( SELECT 'spot' AS type , coin_market.name AS coin_key , tb_spot_favorite.add_order AS self_order , (tb_spot_favorite.add_order + ( SELECT COUNT(*) FROM tb_futures_favorite)) AS order_for_sort FROM tb_spot_favorite LEFT JOIN coin_market ON tb_spot_favorite.coin_id = coin_market.spot_id WHERE coin_market.name IS NOT NULL ), ")
                .append("merged AS ( SELECT type,coin_key,self_order,order_for_sort FROM futures_data UNION ALL SELECT type,coin_key,self_order,order_for_sort FROM spot_data )")
                .append("INSERT INTO tb_all_favorite (user_id,type,coin_key,self_order,all_order) SELECT 'guest' AS user_id, type, coin_key, self_order, order_for_sort AS all_order FROM merged ORDER BY order_for_sort DESC;");
        // Spot rows take coin_key from coin_market.name, found by matching coin_id to spot_id.
        // Futures rows use their symbol. Example: with futures add_order 1, 2, 3 and spot
        // add_order 1, 2, the futures rows get all_order 1, 2, 3 and the spot rows get 1+3=4 and
        // 2+3=5, because each spot value is shifted by the futures row count. self_order keeps
        // each row's own add_order, and rows are inserted from the highest all_order down.
        Log.d("升级数据库，","upgrade16，SQL: " + combineFutures.toString());
        // The spot rows LEFT JOIN coin_market on spot_id. Rows whose join finds no name are
        // skipped, so the NOT NULL constraint on tb_all_favorite is never hit by a NULL coin_key.
        // UNIQUE(user_id,type,coin_key) also makes a repeated symbol fail the insert.
        db.execSQL(combineFutures.toString());

        // 删除老数据
        db.execSQL("DROP TABLE tb_spot_favorite");
        // The old tables are dropped only after the merge statement returns. From then on
        // tb_all_favorite holds the only copy of these favorites.
        db.execSQL("DROP TABLE tb_futures_favorite");

    }

    /**
     * Removes the chain column from coin_market with a copy-and-rename. It creates temp_coin2 with
     * every other column, copies those 24 columns across, drops the old table and renames the
     * copy. Each generated statement is logged with LogUtil before it runs.
     */
    private void deleteChanInCoinMarket(SQLiteDatabase db) {
        {
            String separator = ",";
            String coinTable = "coin_market";
            // This temp name differs from adjustFavorite's temp_coin. The CREATE below has no IF
            // NOT EXISTS, so a leftover temp_coin2 makes this step throw before any data moves.
            String coinTempTB = "temp_coin2";
            // 新表创建
            String CREATE_COIN_TEMP = "CREATE TABLE " + coinTempTB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, spot_id long, deal double, high double, last double, volumn double, low double, base TEXT, quote TEXT, isRec integer, classes TEXT, base_asset_precision integer, quote_asset_precision integer, status integer, minquantity double, tick double, display_order integer default 0, open double,asset_name TEXT,flag TEXT,flag_order INTEGER,allow_at Long,gear INTEGER);";
            LogUtil.d("DbOpenHelper", "deleteChanInCoinMarket,CREATE_COIN_TEMP:" + CREATE_COIN_TEMP);
            db.execSQL(CREATE_COIN_TEMP);

            // 将原表数据复制到新表（不含 chain 列）
            String extractStr = new StringBuilder()
                    .append("_id").append(separator)
                    .append("name").append(separator)
                    .append("spot_id").append(separator)
                    .append("deal").append(separator)
                    .append("high").append(separator)
                    .append("last").append(separator)
                    .append("volumn").append(separator)
                    .append("low").append(separator)
                    .append("base").append(separator)
                    .append("quote").append(separator)
                    .append("isRec").append(separator)
                    .append("classes").append(separator)
                    .append("base_asset_precision").append(separator)
                    .append("quote_asset_precision").append(separator)
                    .append("status").append(separator)
                    .append("minquantity").append(separator)
                    .append("tick").append(separator)
                    .append("display_order").append(separator)
                    .append("open").append(separator)
                    .append("asset_name").append(separator)
                    .append("flag").append(separator)
                    .append("flag_order").append(separator)
                    .append("allow_at").append(separator)
                    .append("gear")
                    .toString();
            // The same column list appears on both sides, so each value lands in the column of the
            // same name. That includes _id, which keeps row ids unchanged across the rebuild.
            String sql1 = new StringBuilder().append("INSERT INTO ").append(coinTempTB)
                    .append("( ").append(extractStr).append(" ) SELECT ").append(extractStr).append(" FROM ").append(coinTable).toString();
            LogUtil.d("DbOpenHelper", "sql1:" + sql1);
            // chain is the only column not in the list, so its values are left behind. list_black
            // does not exist yet when version 15 runs, so it needs no entry.
            db.execSQL(sql1);

            // 删除原表
            String sql2 = "DROP TABLE " + coinTable;
            LogUtil.d("DbOpenHelper", "sql2:" + sql2);
            // The old table is dropped only after the copy returns. A failed copy therefore leaves
            // coin_market intact, with temp_coin2 still present.
            db.execSQL(sql2);

            // 新表重命名
            String sql3 = "ALTER TABLE " + coinTempTB + " RENAME TO " + coinTable;
            LogUtil.d("DbOpenHelper", "sql3:" + sql3);
            // After the rename, coin_market carries the temp table's schema, including
            // display_order default 0 and no chain column.
            db.execSQL(sql3);
        }
    }

    /**
     * Rebuilds coin_market with its version 11 columns, chain included, but writes the literal ''
     * into spot_id for every row. This runs before version 12 creates tb_spot_favorite, whose
     * coin_id is later matched against spot_id.
     */
    private void adjustFavorite(SQLiteDatabase db) {

        String separator = ",";
        String coinTable = "coin_market";
        // temp_coin must not exist beforehand, because the CREATE below has no IF NOT EXISTS.
        String coinTempTB = "temp_coin";
        // 新表创建
        String CREATE_COIN_TEMP = "CREATE TABLE " + coinTempTB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, spot_id long, deal double, high double, last double, volumn double, low double, base TEXT, quote TEXT, isRec integer, classes TEXT, base_asset_precision integer, quote_asset_precision integer, status integer, minquantity double, tick double, display_order integer default 0, open double,asset_name TEXT,flag TEXT,flag_order INTEGER,allow_at Long,gear INTEGER,chain TEXT);";
        db.execSQL(CREATE_COIN_TEMP);

        // 将原表数据复制到新表，spot_id 置空
        String sql1 = new StringBuilder()
                .append("INSERT INTO ").append(coinTempTB).append("( ").append("_id").append(separator)
                .append("name").append(separator)
                .append("spot_id").append(separator)
                .append("deal").append(separator)
                .append("high").append(separator)
                .append("last").append(separator)
                .append("volumn").append(separator)
                .append("low").append(separator)
                .append("base").append(separator)
                .append("quote").append(separator)
                .append("isRec").append(separator)
                .append("classes").append(separator)
                .append("base_asset_precision").append(separator)
                .append("quote_asset_precision").append(separator)
                .append("status").append(separator)
                .append("minquantity").append(separator)
                .append("tick").append(separator)
                .append("display_order").append(separator)
                .append("open").append(separator)
                .append("asset_name").append(separator)
                .append("flag").append(separator)
                .append("flag_order").append(separator)
                .append("allow_at").append(separator)
                .append("gear").append(separator)
                .append("chain")
                .append(" ) SELECT ")
                .append("_id").append(separator)
                .append("name").append(separator)
                .append("'' as spot_id").append(separator)
                .append("deal").append(separator)
                .append("high").append(separator)
                .append("last").append(separator)
                .append("volumn").append(separator)
                .append("low").append(separator)
                .append("base").append(separator)
                .append("quote").append(separator)
                .append("isRec").append(separator)
                .append("classes").append(separator)
                .append("base_asset_precision").append(separator)
                .append("quote_asset_precision").append(separator)
                .append("status").append(separator)
                .append("minquantity").append(separator)
                .append("tick").append(separator)
                .append("display_order").append(separator)
                .append("open").append(separator)
                .append("asset_name").append(separator)
                .append("flag").append(separator)
                .append("flag_order").append(separator)
                .append("allow_at").append(separator)
                .append("gear").append(separator)
                .append("chain")
                .append(" FROM ").append(coinTable)
                .toString();
        // INSERT ... SELECT matches columns by position, not by alias. The literal '' lands in
        // spot_id because it is third in the SELECT, just as spot_id is third in the INSERT list.
        // All other 24 values copy unchanged.
        db.execSQL(sql1);

        // 删除原表
        db.execSQL("DROP TABLE " + coinTable);
        // 新表重命名
        db.execSQL("ALTER TABLE " + coinTempTB + " RENAME TO " + coinTable);
    }


    /**
     * Example: a file at version 12 opened with version 17 runs execUpgrade for 13, 14, 15, 16 and
     * 17 in that order, so each step sees the schema the earlier ones left. The guard makes the
     * loop do nothing unless newVersion is larger.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // 按版本从低到高依次执行升级步骤
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                execUpgrade(db, i);
            }
        }
    }

    /**
     * Closes the shared database and clears the static instance, so the next getInstance call
     * builds a fresh helper. getWritableDatabase opens the database if it is not open yet, so
     * calling this before any other use opens it and then closes it. A close failure is printed,
     * and the instance is cleared anyway.
     */
    public void closeDB() {
        if (instance != null) {
            try {
                instance.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

    /**
     * Tells observers registered for this uri through the ContentResolver that its data changed.
     * The null observer argument means no observer is excluded from the notification.
     */
    public void sendNotify(final Uri uri) {
        mContentResolver.notifyChange(uri, null);
    }
}
