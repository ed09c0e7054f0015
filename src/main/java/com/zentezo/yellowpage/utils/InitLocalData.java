/*
 * Loads bundled text data into the local database and answers service lookups from it. Each method
 * reads a file into one string, hands it to DataParser and, where a list results, stores it
 * through the matching DAO singleton. loadLocalData saves provinces before cities, loadNumbers
 * prefers the copy held by FileStorage over the bundled asset, and findService only parses without
 * storing. Read failures are printed and not rethrown, so parsing still runs on whatever text was
 * collected.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.dao.CityDao;
import com.zentezo.yellowpage.dao.NumberDao;
import com.zentezo.yellowpage.dao.ProvinceDao;
import com.zentezo.yellowpage.parser.DataParser;
import com.zentezo.yellowpage.dao.FileStorage;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.App;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据库数据初始化导入工具
 */
public class InitLocalData
{
    private Context context;
    /**
     * Shared parser used by loadLocalData; findService and loadNumbers each create their own
     * DataParser instead.
     */
    private DataParser parser;

	public InitLocalData(Context c)
	{
		this.context = c;
        this.parser = new DataParser();
    }

    /**
     * 查询黄页对应的服务
	 */
    public ServiceEntity findService(String number)
    {
        // This instance is replaced by the parser's result below, so callers get whatever
        // parseService returns.
        ServiceEntity service = new ServiceEntity();

        StringBuilder content = new StringBuilder("");
        // 读取失败时保持为null
        String text = null;

        try
        {
			InputStreamReader inputReader = new InputStreamReader(context.getResources()
					.getAssets().open("asp_yp_numbers.txt"));
            BufferedReader bufreader = new BufferedReader(inputReader);
            String line = "";
            while (null != (line = bufreader.readLine()))
            {
                // Lines are joined with no separator, so the file's line breaks never reach the
                // parser.
                content.append(line);
            }
            text = content.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        DataParser parser = new DataParser();
        service = parser.parseService(text, number);

        return service;
    }

    /**
     * 装载本地省份以及城市
	 */
	public void loadLocalData()
	{
		StringBuilder content = new StringBuilder("");

		try
		{
			InputStreamReader inputReader = new InputStreamReader(context.getResources()
					.getAssets().open("asp_yp_province.txt"));
			BufferedReader bufreader = new BufferedReader(inputReader);
			String line = "";
			while (null != (line = bufreader.readLine()))
			{
				content.append(line);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

        ArrayList<ProvinceEntity> list = parser.parseProvinces(content.toString());
		// Provinces are stored only when more than one was parsed; a one-entry list is dropped as
		// well as an empty one.
		if (list != null && list.size() > 1)
		{
			// The DAO is opened with App.getContext(), not with the context passed to the
			// constructor.
			ProvinceDao.getInstance(App.getContext()).saveAll(list);
		}

		// A fresh buffer keeps the cities text from being appended to the provinces text.
		content = new StringBuilder("");

        try
        {
            InputStreamReader inputReader = new InputStreamReader(context.getResources()
                    .getAssets().open("asp_yp_citys.txt"));
            BufferedReader bufreader = new BufferedReader(inputReader);
            String line = "";
            while (null != (line = bufreader.readLine()))
            {
                content.append(line);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

		try
		{
			// If the cities file could not be read the text is empty, this constructor throws, and
			// no city is saved.
			JSONObject root_object = new JSONObject(content.toString());
			JSONArray p = root_object.getJSONArray("pcs");

			// Each element of pcs is turned back into a JSON string and parsed alone, and each
			// non-empty result gets its own saveAll call.
			for (int i = 0; i < p.length(); i++)
			{
                ArrayList<CityEntity> city_list = parser.parseCities(p.getJSONObject(i).toString());

				if (city_list != null && city_list.size() > 0)
				{
					CityDao.getInstance(App.getContext()).saveAll(city_list);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 导入黄页号码库
	 */
	public boolean loadNumbers()
	{
		ArrayList<NumberEntity> list = new ArrayList<NumberEntity>();
		StringBuilder content = new StringBuilder("");
		String text = null;
		boolean ret = false;

        try
        {
            // The stored copy wins; the bundled asset is read only when FileStorage returns null
            // or empty text.
            text = FileStorage.getInstance(context).readFile("asp_yp_numbers.txt");

			if (TextUtils.isEmpty(text))
			{
                InputStreamReader inputReader = new InputStreamReader(context.getResources()
                        .getAssets().open("asp_yp_numbers.txt"));
                BufferedReader bufreader = new BufferedReader(inputReader);
                String line = "";
                while (null != (line = bufreader.readLine()))
                {
                    content.append(line);
                }
                text = content.toString();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        DataParser parser = new DataParser();
        list = parser.parseNumbers(text, false);

		if(list != null && list.size() > 0)
        {
            NumberDao.getInstance(App.getContext()).saveAll(list);
			// True means at least one number was parsed and handed to saveAll; the outcome of
			// saveAll itself is not checked.
			ret = true;
		}

		return ret;
	}
}
