/*
 * ORMLite helper for the local paybox.db file at version 1; its only table is phone_info, mapped
 * from PhoneInfo.
 */
package com.albeza.bpaybox.sqlite.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库：充值手机号码表
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "paybox.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		try {
			// Runs when the database file is first created; a failure is rethrown unchecked
			// because this override cannot throw SQLException.
			TableUtils.createTableIfNotExists(cs, PhoneInfo.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Does nothing, so raising DATABASE_VERSION would leave the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
	}

	public RuntimeExceptionDao<PhoneInfo, Integer> getPhoneDataDao() {
		return getRuntimeExceptionDao(PhoneInfo.class);
	}
}
