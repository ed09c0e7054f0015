/*
 * Hosts a screen of buttons. Most of them hand their work to the shared App.executor, so network
 * calls, database reads and file writes run off the UI thread. onCreate inflates the layout before
 * initHandler and initViews, because initViews looks up every button in that layout. Most API
 * buttons put a fresh YellowPageApi into the shared apiClient field and store its raw reply in the
 * shared responseText field. That reply then goes to a DataParser method or to FileStorage. The
 * numbers button writes a text summary of the local catalogs and numbers, then downloads each
 * number's logo, shrinks it to 90 by 90 through scaleBitmap and saves it as a PNG on external
 * storage.
 */
package com.zentezo.yellowpage.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.api.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser;
import com.zentezo.yellowpage.dao.CatalogDao;
import com.zentezo.yellowpage.dao.FileStorage;
import com.zentezo.yellowpage.dao.NumberDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * @ClassName: MoreActivity.java
 * @Description: 更多菜单
 */
public class MoreActivity extends CustomActionBarActivity {

    /** 控件的handler */
    private Handler handler;

    /** 返回按钮 */
    private LinearLayout layoutBack;

    /** 按钮 */
    private Button rukouButton, searchButton, getByIdButton, getCityButton, getProvinceButton,
            getSvcButton, searchFromDdButton, jsCallBackButton, checkMoneyButton, uploadLogsButton,
            getBalanceButton, getFlowButton, getProvCodeButton, getNumbersButton,
            getActivitiesButton;

    /**
     * Shared by every background task below. Each task assigns it and reads it back inside the
     * same runnable, so the value seen afterwards is whichever task wrote last.
     */
    String responseText;

    /**
     * Replaced by a new YellowPageApi on each API button press rather than reused, and shared
     * across tasks like responseText.
     */
    YellowPageApi apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews runs, since every findViewById lookup there
        // reads the inflated asp_yp_more_layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asp_yp_more_layout);
        initHandler();
        initViews();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this screen passes through here, including both H5Activity launches,
        // so each one gets the start animation pair.
        super.startActivity(intent);
        overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
    }

    @Override
    public void finish() {
        // The back row calls this, so leaving the screen plays the finish animation pair instead
        // of the default transition.
        super.finish();
        overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
    }

    /**
     * @Title: initHandler
     * @Description: 初始化handler
     * @return: void
     */
    private void initHandler() {
        // Created on the UI thread during onCreate, so the no-argument Handler binds to the main
        // looper; handleMessage only passes each message to the default handling.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
            }
        };
    }

    private void initViews() {
        // Tapping the back row closes the screen through the overridden finish, which adds the
        // exit animation.
        layoutBack = (LinearLayout) findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        rukouButton = (Button) findViewById(R.id.rukou);
        // The entry button's label is cleared at runtime, replacing whatever text the layout gave
        // it.
        rukouButton.setText("");
        searchButton = (Button) findViewById(R.id.search);
        getByIdButton = (Button) findViewById(R.id.getbyid);
        getCityButton = (Button) findViewById(R.id.getcity);
        getProvinceButton = (Button) findViewById(R.id.getprovince);
        getSvcButton = (Button) findViewById(R.id.getsvc);
        searchFromDdButton = (Button) findViewById(R.id.searchfromDD);
        jsCallBackButton = (Button) findViewById(R.id.jsCallBack);
        checkMoneyButton = (Button) findViewById(R.id.checkmoney);
        uploadLogsButton = (Button) findViewById(R.id.uploadlogs);
        getBalanceButton = (Button) findViewById(R.id.getBalance);
        getFlowButton = (Button) findViewById(R.id.getFlow);
        getProvCodeButton = (Button) findViewById(R.id.getProvcode);
        getNumbersButton = (Button) findViewById(R.id.getnumbers);
        getActivitiesButton = (Button) findViewById(R.id.getActivities);

        rukouButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Opens H5Activity with urltype 0, while the jsCallBack button below
                        // passes urltype 1 with a full address; the extras "url" and "urltype" are
                        // the keys H5Activity receives.
                        Intent intent = new Intent(MoreActivity.this, H5Activity.class);
                        intent.putExtra("url", "");
                        intent.putExtra("urltype", 0);
                        startActivity(intent);
                    }
                });

            }
        });

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Only constructs the client; no request is sent and responseText is left
                        // unchanged.
                        apiClient = new YellowPageApi();
                    }
                });

            }
        });

        getByIdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        apiClient = new YellowPageApi();
                        // The raw catalog reply is handed straight to parseCatalogs; the parsed
                        // result is not kept by this screen.
                        responseText = apiClient.listByCatalog("");

                        DataParser dataParser = new DataParser();
                        dataParser.parseCatalogs(responseText);
                    }
                });
            }
        });

        getCityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        apiClient = new YellowPageApi();
                        // The argument is passed through to fetchCities as given, and the reply
                        // goes to parseCities.
                        responseText = apiClient.fetchCities("200");
                        DataParser dataParser = new DataParser();
                        dataParser.parseCities(responseText);
                    }
                });
            }
        });

        getProvinceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        apiClient = new YellowPageApi();
                        // Same pattern as the city button: fetch, keep the raw text in
                        // responseText, then parse it with the matching DataParser method.
                        responseText = apiClient.fetchProvinces();
                        DataParser dataParser = new DataParser();
                        dataParser.parseProvinces(responseText);
                    }
                });
            }
        });

        getSvcButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        apiClient = new YellowPageApi();
                        responseText = apiClient.fetchService("203");
                        DataParser dataParser = new DataParser();
                        dataParser.parseServices(responseText);
                    }
                });
            }
        });

        searchFromDdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        apiClient = new YellowPageApi();
                        // The reply is stored in responseText only and is not parsed here.
                        responseText = apiClient.queryByKey("", "");
                    }
                });
            }
        });

        jsCallBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike most buttons, this launch runs directly on the UI thread inside the click
                // handler, with no executor task.
                Intent intent = new Intent(MoreActivity.this, H5Activity.class);
                intent.putExtra("url",
                        "http://portal.example/wap/plugs/yellow.php?type=1021&nocombo=1&from=www&version=3.6&endpointId=ddedd-ddd-ddd#/chongzhi/list/1021");
                intent.putExtra("urltype", 1);
                startActivity(intent);
            }
        });

        checkMoneyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message tells the user that the system will send an SMS to the carrier to
                // query the balance; the dialog asks before any such step.
                new AlertDialog.Builder(MoreActivity.this).setTitle("")
                        .setMessage("系统会向运营商发送一条短信查询余额")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton("", null).show();
            }
        });

        uploadLogsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        // The network check runs in one background task, and the upload is then
                        // submitted as a second, separate task, so the check finishes before the
                        // upload starts.
                        if (TelephonyUtils.isNetworkAvailable()) {
                            App.executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // MoreActivity.this is passed as the Context for the
                                    // UsageLogger singleton lookup.
                                    UsageLogger.getInstance(MoreActivity.this).uploadLogs();
                                }
                            });
                        }

                    }
                });
            }
        });

        getBalanceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String str = "YOUR_SALT12300000000";
                        // The MD5 digest of a fixed string goes in as the second argument of
                        // getBalance; only the digest is sent, not the string itself.
                        String md5ed = ApplicationUtils.md5(str);

                        apiClient = new YellowPageApi();
                        responseText = apiClient.getBalance("", md5ed);
                    }
                });

            }
        });

        getFlowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Appending "" leaves the string unchanged, so the digest here is simply
                        // that of "YOUR_SALT".
                        String str = "YOUR_SALT" + "";
                        String md5ed = ApplicationUtils.md5(str);

                        apiClient = new YellowPageApi();
                        responseText = apiClient.getFlow("", md5ed);
                    }
                });
            }
        });

        getProvCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        getActivitiesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                App.executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        apiClient = new YellowPageApi();
                        // The raw activities reply is saved under the name "activities" without
                        // parsing; the application context is used so the storage helper does not
                        // depend on this screen.
                        responseText = apiClient.fetchActivities("2");
                        FileStorage.getInstance(App.getContext()).writeFile("activities", responseText);

                    }
                });
            }
        });

        getNumbersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                App.executor.execute(new Runnable() {
                    // Runnable fields that hold the most recent decoded logo and its 90 by 90
                    // copy; each loop pass overwrites them.
                    private Bitmap bitmap;
                    private Bitmap bm;

                    @Override
                    public void run() {
                        // Builds one line per catalog whose pId is not "0". For example, a catalog
                        // "Taxi" holding a number named "City Cab" with phone "111" produces
                        // "Taxi:CityCab-111 \n". Spaces are removed from number names only, and
                        // catalogs with pId "0" are left out entirely.
                        StringBuffer sb = new StringBuffer();
                        CatalogDao catalogDao = CatalogDao.getInstance(MoreActivity.this);
                        ArrayList<CatalogEntity> list = catalogDao.findAll();
                        for (int i = 0; i < list.size(); i++) {
                            CatalogEntity entity = list.get(i);
                            if (!"0".equals(entity.getPId())) {
                                sb.append(entity.getName());
                                sb.append(":");
                                NumberDao numberDao = NumberDao.getInstance(MoreActivity.this);
                                ArrayList<NumberEntity> numbers = numberDao.queryByCatalogId(entity
                                        .getCatalogId());
                                for (int j = 0; j < numbers.size(); j++) {
                                    NumberEntity numberEntity = numbers.get(j);
                                    sb.append(numberEntity.getName().replace(" ", ""));
                                    sb.append("-");
                                    // Only the first phone of each number is written to the
                                    // summary; any further phones are left out.
                                    sb.append(numberEntity.getPhones().get(0).getPhone());
                                    sb.append(" ");
                                }
                                sb.append("\n");
                            }
                        }

                        // The whole summary is written in one call once every catalog has been
                        // visited, so the file reflects the full table at that moment.
                        FileStorage.getInstance(App.getContext()).writeFile("data.txt",
                                sb.toString());

                        NumberDao numberDao = NumberDao.getInstance(MoreActivity.this);
                        // A second pass over every stored number, unrelated to catalogs, fetches
                        // each logo.
                        ArrayList<NumberEntity> list1 = numberDao.queryAll();

                        // This try wraps the whole loop, so an exception on any logo, such as a
                        // malformed URL or a network error, ends the loop and later numbers get no
                        // file.
                        try {
                            for (int i = 0; i < list1.size(); i++) {
                                URL url = new URL(list1.get(i).getLogo());
                                // The URL is opened twice, one stream for measuring and one for
                                // decoding, so each logo is downloaded two times.
                                InputStream inputStream1 = url.openStream();
                                InputStream inputStream2 = url.openStream();

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeStream(inputStream2, null, options);// inputStream已经被读取完毕，需要重新生成inputStream；
                                options.inJustDecodeBounds = false;
                                // Picks a sample size that brings the longer side near 90 pixels.
                                // For a 400 by 300 logo, a = (int)(300/90) = 3 and b =
                                // (int)(400/90) = 4, so c = 4 and the decoder returns about 100 by
                                // 75. A logo under 90 on both sides gives 0, which becomes 1,
                                // meaning no subsampling.
                                float a = (int) (options.outHeight / 90f);
                                float b = (int) (options.outWidth / 90f);
                                float c = a >= b ? a : b;
                                int inSimpleSize = c <= 0 ? 1 : (int) c;
                                options.inSampleSize = inSimpleSize;
                                bitmap = BitmapFactory.decodeStream(inputStream1, null, options);
                                // scaleBitmap stretches to exactly 90 by 90, so a non-square logo
                                // loses its aspect ratio, for example 100 by 75 is stretched
                                // vertically.
                                bm = scaleBitmap(bitmap, 90, 90);

                                // Files are named after the number's first phone inside a "logo"
                                // folder on external storage, so two numbers sharing a first phone
                                // write to the same file and the later one wins.
                                File file = new File(Environment.getExternalStorageDirectory()
                                        + "/logo/", "asp_public_num_"
                                        + list1.get(i).getPhones().get(0).getPhone() + ".png");
                                // Creates the "logo" folder, and any missing parents, before the
                                // first write.
                                file.getParentFile().mkdirs();

                                FileOutputStream outputStream = null;
                                try {
                                    outputStream = new FileOutputStream(file);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }

                                // PNG is lossless, so Android ignores the quality value 90 here.
                                bm.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                                try {
                                    outputStream.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Both input streams and the output are closed in one try block
                                // per logo, after the compressed image has been flushed.
                                try {
                                    inputStream2.close();
                                    inputStream1.close();
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Scales origin to newWidth by newHeight with independent factors, so the aspect ratio is not
     * kept. For a 100 by 75 origin and 90 by 90 target, scaleWidth = 0.9 and scaleHeight = 1.2,
     * which gives a 90 by 90 result.
     */
    public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // A factor is 0 only when its target side is 0; it then copies the other factor. For
        // example, a target of 0 by 90 on a 100 by 75 origin uses 1.2 on both axes, giving 120 by
        // 90 with the ratio kept.
        if (scaleWidth == 0) {
            scaleWidth = scaleHeight;
        }
        if (scaleHeight == 0) {
            scaleHeight = scaleWidth;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘

        // Filtering is turned on so that the scaled pixels are smoothed rather than sampled
        // nearest-neighbour; the matrix maps the full origin area.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }

}
