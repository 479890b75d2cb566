/*
 * Loads province and city lists once from an asset file into two ordered maps and answers lookups
 * from them. It returns province names in file order, a province's area code, and the cities under
 * a code. The insertion-ordered maps keep the file's order in every list returned.
 */
package com.albeza.bpaybox.sqlite.util;

import android.content.Context;

import com.albeza.bpaybox.utils.MyLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市数据，读自 assets/province_city.txt（每行：地区码|省份|城市,城市...）
 */
public class ProvinceCity {

	private static final ProvinceCity INSTANCE = new ProvinceCity();
	private final Map<String, String> provinceIds = new LinkedHashMap<String, String>();// 省份 -> 地区码
	private final Map<String, List<String>> cities = new LinkedHashMap<String, List<String>>();// 地区码 -> 城市

	public static ProvinceCity getInstance() {
		return INSTANCE;
	}

	public synchronized void getCityIndo(Context ctx) {
		// Loading happens only while provinceIds is empty, so a failed or empty read is tried
		// again on the next call.
		if (!provinceIds.isEmpty()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open("province_city.txt"), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.trim().split("\\|");
					// Lines with any other number of fields are skipped; e.g. 11|P|a,b maps P to
					// 11 and 11 to [a, b]. A repeated name or code overwrites the earlier entry.
					if (parts.length == 3) {
						provinceIds.put(parts[1], parts[0]);
						cities.put(parts[0], Arrays.asList(parts[2].split(",")));
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			MyLogger.aLog().e("读取省市数据失败：" + e);
		}
	}

	public List<String> initSheng(Context ctx) {
		getCityIndo(ctx);
		return new ArrayList<String>(provinceIds.keySet());
	}

	/**
	 * Does not trigger loading, so it returns null before initSheng or initShi has run, and also
	 * for an unknown name.
	 */
	public String getShenAreaId(String province) {
		return provinceIds.get(province);
	}

	public List<String> initShi(Context ctx, String areaId) {
		getCityIndo(ctx);
		List<String> list = cities.get(areaId);
		// Returns a copy the caller can modify, and an empty list for an unknown code.
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}
}
