package com.zentezo.yellowpage.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.yellowpage.adapter.ProvinceListAdapter;
import com.zentezo.yellowpage.dao.CityDao;
import com.zentezo.yellowpage.dao.ProvinceDao;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.view.CityTableLayout;
import com.zentezo.yellowpage.view.CustomActionBar;
import com.zentezo.yellowpage.view.ProvinceTableLayout;

import java.util.ArrayList;

/**
 * 选择城市：上方直辖市表格，下方省份列表，点省份弹出该省城市表格。
 * 选中后以结果码1002返回 cityName、cityId、provinceName、provinceId(直辖市的provinceId为0)
 */
public class ChooseCityActivity extends CustomActionBarActivity {

	/**
	 * This is a custom result code, not RESULT_OK. H5Activity compares against this value for
	 * request 1012.
	 */
	public static final int RESULT_CITY_CHOSEN = 1002;

	private ArrayList<ProvinceEntity> provinces = new ArrayList<ProvinceEntity>();
	private AlertDialog cityDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_choose_city_layout);

		CustomActionBar actionBar = getCustomActionBar();
		actionBar.setTextTitle("选择城市");
		actionBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 直辖市
		LinearLayout municipalityLayout = (LinearLayout) findViewById(R.id.layout_municipality);
		ProvinceTableLayout municipalityTable = new ProvinceTableLayout(this);
		municipalityTable.setTextSize(15);
		municipalityTable.setTextColor(Color.parseColor("#3c3c3c"));
		municipalityTable.setDividerColor(Color.parseColor("#dbdbdb"));
		municipalityTable.setCityNameListener(new CityTableLayout.ICityName() {
			@Override
			public void onCityClicked(String cityName, int cityId) {
				// For a municipality, the city name doubles as the province name, and provinceId 0
				// marks it as such.
				returnCity(cityName, cityId, cityName, 0);
			}
		});
		// queryByMunicipality(1) returns the municipalities, laid out 4 per row; the 0 query below
		// returns the ordinary provinces.
		municipalityLayout.addView(municipalityTable.buildTable(
				ProvinceDao.getInstance(this).queryByMunicipality(1), 4));

		// 省份
		provinces = ProvinceDao.getInstance(this).queryByMunicipality(0);
		ListView provinceList = (ListView) findViewById(R.id.lv_city_list);
		provinceList.setAdapter(new ProvinceListAdapter(this, provinces));
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes provinces, which must stay the same list given to the adapter
				// above.
				showCities(provinces.get(position));
			}
		});
	}

	/**
	 * 弹出省内城市表格
	 */
	final void showCities(final ProvinceEntity province) {
		View popup = LayoutInflater.from(this).inflate(R.layout.asp_yp_popup_city_layout, null);
		((TextView) popup.findViewById(R.id.tv_popup_province_title)).setText(province.getName());
		LinearLayout container = (LinearLayout) popup.findViewById(R.id.linearLayout1);
		// Cities of the tapped province, laid out 3 per row.
		ArrayList<CityEntity> cities = CityDao.getInstance(this).findByProvinceId(province.getProvinceId());
		CityTableLayout cityTable = new CityTableLayout(this);
		cityTable.setTextSize(15);
		cityTable.setTextColor(Color.parseColor("#3c3c3c"));
		cityTable.setDividerColor(Color.parseColor("#dbdbdb"));
		cityTable.setCityNameListener(new CityTableLayout.ICityName() {
			@Override
			public void onCityClicked(String cityName, int cityId) {
				// The dialog is dismissed before finishing so the result returns with no popup
				// open.
				if (cityDialog != null) {
					cityDialog.dismiss();
				}
				returnCity(cityName, cityId, province.getName(), province.getProvinceId());
			}
		});
		container.addView(cityTable.createTable(cities, 3));
		// Each tap overwrites cityDialog; only the most recent dialog is dismissed on a pick.
		cityDialog = new AlertDialog.Builder(this).setView(popup).show();
	}

	final void returnCity(String cityName, int cityId, String provinceName, int provinceId) {
		Intent data = new Intent();
		data.putExtra("cityName", cityName);
		data.putExtra("cityId", cityId);
		data.putExtra("provinceName", provinceName);
		data.putExtra("provinceId", provinceId);
		setResult(RESULT_CITY_CHOSEN, data);
		finish();
	}

	@Override
	public void finish() {
		// The transition override has to come after super.finish() to affect the closing
		// animation.
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}
}
