/*
 * Renders a home-screen widget as one bitmap and pushes it to every instance of this provider
 * through AppWidgetManager. The bitmap shows a clock, the date, an am/pm marker, a fixed two-line
 * caption, the current weather and the battery level. Static fields shared for the whole process
 * tie the calls together: the bitmap and its canvas, the load state, the last city id, the battery
 * level and a cached clock intent. A build runs createRemoteViews, buildWidgetViews,
 * updateDateFormats (which may start loadWeather), renderWidgetBitmap, drawWidget and then
 * drawBattery. Weather loading takes a city id from settings or from a location search and hands
 * results to listener classes; loadState picks the placeholder text shown while no weather is
 * cached.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import app.theme.core.TimeFormatter;
import app.theme.core.DisplayUtils;
import app.theme.core.FontLoader;
import app.theme.core.PendingIntentFactory;
import app.theme.core.WeatherRepository;
import app.theme.core.WeatherIconMapper;
import app.theme.core.WeatherTextMapper;
import app.theme.core.WeatherSettings;
import app.theme.core.WidgetCounter;
import app.theme.core.AltWidgetCityListener;
import app.theme.core.AltWidgetCurrentWeatherListener;
import app.theme.core.AltWidgetForecastListener;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Criteria;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set by updateBatteryLevel and setBatteryLevel and read only by drawBattery, which turns it
     * into the percentage text and one of four battery icons.
     */
    public static int batteryLevel;
    /**
     * Draws into widgetBitmap. Both are created lazily in renderWidgetBitmap and dropped in
     * recycleBitmaps, so drawWidget and drawBattery may only run after renderWidgetBitmap has set
     * them up.
     */
    private static Canvas canvas;
    private static PendingIntent clockClickIntent;
    /**
     * Marks that the clock intent was requested, not that it is non-null, so a null result from
     * the factory is never retried in this process.
     */
    private static boolean clockIntentReady = false;
    private static Bitmap widgetBitmap;
    /**
     * Added on every side of the drawing area, so the bitmap is twice the padding wider and taller
     * than widgetWidth by widgetHeight.
     */
    private static final int widgetPadding;
    private static final int widgetWidth;
    private static final int widgetHeight;
    /**
     * Written by updateDateFormats from the system 24-hour setting; drawWidget draws the am/pm
     * text only when it is true.
     */
    private static boolean is12HourFormat = false;

    /**
     * Progress of the weather load. UNKOWN is the state before any attempt, LOADDING blocks
     * overlapping loads in loadWeather, FAILED and NOPROVIDER pick the placeholder text in
     * drawWidget.
     */
    public enum LoadState
    {
        UNKOWN,
        LOADDING,
        SUCESSED,
        FAILED,
        NOPROVIDER
    }

    // Widget size follows the screen width, capped at 850px
    static {
        // Example: a 1080px screen gives 1080 * 0.787037 = 849.99, truncated to 849, with height
        // 599. A 1440px screen gives 1133, capped to 850, with height 600.
        widgetWidth = Math.min((int) (DisplayUtils.getScreenWidth() * 0.787037f), 850);
        widgetHeight = (int) (widgetWidth * 0.7058824f);
        widgetPadding = DisplayUtils.dpToPx(8.0f);
    }

    /**
     * City id used by the last build. Starts empty, so the first non-empty city id counts as a
     * change and forces a reload.
     */
    private static String lastLocation = "";
    private static String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Compared with the stored temperature unit in drawWidget to tell convertTemperature whether
     * to show Celsius.
     */
    private static String celsiusUnit  = "C";
    private static String fahrenheitUnit  = "F";
    /**
     * Shared by the drawing and loading code. Changing it does not redraw by itself; a later build
     * shows the new state.
     */
    private static LoadState loadState = LoadState.UNKOWN;

    /**
     * Goes through createRemoteViews, so a changed city id still forces a weather reload.
     */
    public static RemoteViews buildRemoteViews(final Context context) {
        return createRemoteViews(context);
    }

    /**
     * Returns the given state unchanged. The widget is not redrawn here, so callers must trigger a
     * build to show the new state.
     */
    public static LoadState setLoadState(LoadState state) {
        loadState = state;
        return state;
    }

    public static void updateWidget(final Context context, final RemoteViews remoteViews) {
        pushUpdate(context, remoteViews);
    }

    /**
     * Skips the loadState guard in loadWeather and sends the requests at once for the given city
     * id.
     */
    public static void requestWeather(final Context context, final String cityId) {
        fetchWeather(context, cityId);
    }

    @Override
    public void onUpdate(final android.content.Context context, final android.appwidget.AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Drawing is left to the update service; this callback renders nothing itself.
        WidgetUpdateService.update(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(final android.content.Context context, final android.appwidget.AppWidgetManager appWidgetManager, final int appWidgetId, final android.os.Bundle newOptions) {
    }

    @Override
    public void onEnabled(final android.content.Context context) {
        // Runs when the first instance is placed. It starts the update service and records the
        // enable with the widget counter.
        WidgetUpdateService.start(context);
        WidgetCounter.onWidgetEnabled(context);
    }

    @Override
    public void onDisabled(android.content.Context context) {
        // Runs when the last instance is removed. It frees the shared bitmap so the next render
        // allocates a new one.
        recycleBitmaps();
        WidgetCounter.onWidgetDisabled(context);
    }

    @Override
    public void onDeleted(final android.content.Context context, final int[] appWidgetIds) {
    }


    /**
     * Stores the level and builds with an explicit forceReload, bypassing the city-change check in
     * createRemoteViews.
     */
    public static void updateBatteryLevel(Context context, boolean forceReload, int level) {
        batteryLevel = level;
        pushUpdate(context, buildWidgetViews(context, forceReload));
    }

    /**
     * Unlike updateBatteryLevel, goes through createRemoteViews, so a changed city id still forces
     * a reload.
     */
    public static void setBatteryLevel(Context context, int level) {
        batteryLevel = level;
        pushUpdate(context, createRemoteViews(context));
    }

    public static void refreshWidget(Context context) {
        pushUpdate(context, createRemoteViews(context));
    }

    /**
     * The bitmap field is set to null after recycling so renderWidgetBitmap allocates a new one.
     * The canvas is dropped too because it targets the recycled bitmap.
     */
    private static void recycleBitmaps() {
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
    }

    /**
     * forceReload forces a weather reload. The clock intent is created only once per process; if
     * the factory returns null, the flag still stays set and later builds leave the clock without
     * a click action.
     */
    private static RemoteViews buildWidgetViews(final android.content.Context context, final boolean forceReload) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main);
        // Must run before rendering so TimeFormatter holds the current time and is12HourFormat
        // matches the system setting that drawWidget reads.
        updateDateFormats(context, forceReload);
        remoteViews.setImageViewBitmap(R.id.widget, renderWidgetBitmap(context));
        if (!WidgetProvider.clockIntentReady) {
            WidgetProvider.clockClickIntent = PendingIntentFactory.createClockIntent(context);
            WidgetProvider.clockIntentReady = true;
        }
        if (WidgetProvider.clockClickIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.widget_clock, WidgetProvider.clockClickIntent);
        }
        // Attached on every build, so the weather area always opens WidgetConfigActivity.
        remoteViews.setOnClickPendingIntent(R.id.widget_weather, createLaunchIntent(context));
        return remoteViews;
    }

    // A changed location forces a weather reload
    private static RemoteViews createRemoteViews(final android.content.Context context) {
        final String cityId = WeatherLocationPreference.getCityId(WeatherSettings.getLocation(context.getContentResolver()));
        RemoteViews remoteViews = null;
        // Reloads only when the ids differ and are not both empty. Examples: "" and "" do not
        // reload; lastLocation "" with cityId "42" reloads and stores "42"; "42" again does not
        // reload; a later empty cityId reloads and stores "".
        if (!(TextUtils.isEmpty(cityId) && TextUtils.isEmpty(lastLocation)) && !lastLocation.equals(cityId)) {
            lastLocation = cityId;
            remoteViews = buildWidgetViews(context, true);
        } else {
            remoteViews = buildWidgetViews(context, false);
        }
        return remoteViews;
    }

    private static void updateDateFormats(final android.content.Context context, final Boolean forceReload) {
        // The 24-hour system setting picks "HH" or "hh" for the hour and also sets is12HourFormat.
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            TimeFormatter.getInstance().setTimeFormat("HH", "mm");
            is12HourFormat = false;
        } else {
            TimeFormatter.getInstance().setTimeFormat("hh", "mm");
            is12HourFormat = true;
        }
        TimeFormatter.getInstance().setDateFormat("MMM", "dd", "yyyy");
        TimeFormatter.getInstance().updateTime(context);
        TimeFormatter.getInstance().setWeekdayFormat("EEEE");
        // Load weather when nothing has been loaded yet or a reload is requested
        if ((WeatherRepository.getInstance(context).getCurrentWeather() == null && loadState == LoadState.UNKOWN) || forceReload) {
            loadWeather(context);
        }
    }

    private static android.graphics.Bitmap renderWidgetBitmap(final android.content.Context context) {
        if (WidgetProvider.widgetBitmap == null) {
            // Example: a 849x599 area at 24px padding gives an 897x647 ARGB bitmap, allocated once
            // and reused by later renders.
            WidgetProvider.widgetBitmap = android.graphics.Bitmap.createBitmap(WidgetProvider.widgetWidth + WidgetProvider.widgetPadding * 2, WidgetProvider.widgetHeight + WidgetProvider.widgetPadding * 2, android.graphics.Bitmap.Config.ARGB_8888);
        }
        if (WidgetProvider.canvas == null) {
            WidgetProvider.canvas = new android.graphics.Canvas(WidgetProvider.widgetBitmap);
        }
        // Cleared to transparent before each draw so text and icons from the previous frame do not
        // show through.
        WidgetProvider.widgetBitmap.eraseColor(Color.TRANSPARENT);
        drawWidget(context);
        return WidgetProvider.widgetBitmap;
    }

    /**
     * Positions are percentages of the decoded background size, offset by left and top, which
     * center the background in the padded area. Example: an 800x560 background in an 849x599 area
     * with 24px padding gives left (849-800)/2+24 = 48 and top (599-560)/2+24 = 43.
     */
    private static void drawWidget(final android.content.Context context) {
        final android.graphics.Paint paint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
        final android.graphics.Bitmap backgroundSource = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_1);
        final android.graphics.Bitmap fontBitmap = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1_font);
        final android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postScale(1f, 1f);
        // With the 1:1 matrix the result has the same size as the decoded resource, so width and
        // height below follow that drawable's pixel size.
        final android.graphics.Bitmap background = android.graphics.Bitmap.createBitmap(backgroundSource, 0, 0, backgroundSource.getWidth(), backgroundSource.getHeight(), matrix, true);
        final int width = background.getWidth();
        final int height = background.getHeight();
        final int left = (WidgetProvider.widgetWidth - width) / 2 + WidgetProvider.widgetPadding;
        final int top = (WidgetProvider.widgetHeight - height) / 2 + WidgetProvider.widgetPadding;
        WidgetProvider.canvas.drawBitmap(background, left, top, paint);
        // The font bitmap is centered horizontally on the background, with its top at half the
        // background height.
        WidgetProvider.canvas.drawBitmap(fontBitmap, (width - fontBitmap.getWidth()) / 2 + left, (int) (height * 50 / 100.0f) + top, paint);
        final String amPm = TimeFormatter.getInstance().getAmPm();
        final String hour = TimeFormatter.getInstance().getHour();
        final String minute = TimeFormatter.getInstance().getMinute();
        TimeFormatter.getInstance().getYear();
        final String month = TimeFormatter.getInstance().getMonth();
        final String day = TimeFormatter.getInstance().getDay();
        final String weekday = TimeFormatter.getInstance().getWeekday();
        final Rect rect = new Rect();
        paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.time_font_type)));
        // Text calls pass y as a percentage offset plus rect.height(). drawText takes a baseline,
        // so adding the text height makes the offset mark roughly the top of the glyphs.
        if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.time_font_size));
            paint.setColor(context.getResources().getColor(R.color.time_font_color));
            final String timeText = hour + ":" + minute;
            paint.getTextBounds(timeText, 0, timeText.length(), rect);
            WidgetProvider.canvas.drawText(timeText, (width - timeText.length()) / 2 + left, (int) (height * 5 / 100.0f) + top + rect.height(), paint);
        }
        if (!TextUtils.isEmpty(weekday) && !TextUtils.isEmpty(day) && !TextUtils.isEmpty(month)) {
            // Weekday and month are uppercased and joined with the day number by single spaces,
            // following the EEEE, dd and MMM patterns set in updateDateFormats.
            final String dateText = weekday.toUpperCase() + " " + day + " " + month.toUpperCase();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.date_font_type)));
            paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size));
            paint.setColor(context.getResources().getColor(R.color.time_font_color));
            paint.getTextBounds(dateText, 0, dateText.length(), rect);
            WidgetProvider.canvas.drawText(dateText, (int)(width * 35 / 100.0f) + left, (int) (height * 35 / 100.0f) + top + rect.height(), paint);
        }
        // Text alignment is inherited from the earlier blocks. If neither the time nor the date
        // block ran, Paint's default left alignment applies here and to the caption.
        if (is12HourFormat && !TextUtils.isEmpty(amPm)) {
            final String amPmText = amPm.toUpperCase();
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.date_font_type)));
            paint.setTextSize(context.getResources().getDimension(R.dimen.ampm_font_size));
            paint.setColor(context.getResources().getColor(R.color.time_font_color));
            paint.getTextBounds(amPmText, 0, amPmText.length(), rect);
            WidgetProvider.canvas.drawText(amPmText, (int)(width * 95 / 100.0f) + left, (int) (height * 25 / 100.0f) + top + rect.height(), paint);
        }
        // The fixed two-line caption is always drawn, with the date font, text_font_size and the
        // time color.
        paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.date_font_type)));
        paint.setTextSize(context.getResources().getDimension(R.dimen.text_font_size));
        paint.setColor(context.getResources().getColor(R.color.time_font_color));
        paint.getTextBounds("GET YOUR", 0, "GET YOUR".length(), rect);
        WidgetProvider.canvas.drawText("GET YOUR", (int)(width * 50 / 100.0f) + left, (int) (height * 58 / 100.0f) + top + rect.height(), paint);
        paint.getTextBounds("SHIT TOGETHER.", 0, "SHIT TOGETHER.".length(), rect);
        WidgetProvider.canvas.drawText("SHIT TOGETHER.", (int)(width * 60 / 100.0f) + left, (int) (height * 70 / 100.0f) + top + rect.height(), paint);
        // Null until a weather listener stores a result in the repository. Null selects the
        // placeholder branch below.
        final com.survivingwithandroid.weather.lib.model.CurrentWeather currentWeather = WeatherRepository.getInstance(context).getCurrentWeather();
        if (currentWeather != null) {
            // Icon and text resources are both chosen from the same condition and weather id pair.
            final int iconRes = WeatherIconMapper.getIconResId(currentWeather.weather.currentCondition.getCondition(), currentWeather.weather.currentCondition.getWeatherId());
            final int textRes = WeatherTextMapper.getTextResId(currentWeather.weather.currentCondition.getCondition(), currentWeather.weather.currentCondition.getWeatherId());
            final android.graphics.Bitmap iconSource = android.graphics.BitmapFactory.decodeResource(context.getResources(), iconRes);
            final int iconWidth = iconSource.getWidth();
            final int iconHeight = iconSource.getHeight();
            final android.graphics.Matrix iconMatrix = new android.graphics.Matrix();
            // Halves the icon. For example, a 200x200 source becomes 100x100, placed at 13% across
            // and 61% down the background.
            iconMatrix.postScale(0.5f, 0.5f);
            final android.graphics.Bitmap icon = android.graphics.Bitmap.createBitmap(iconSource, 0, 0, iconWidth, iconHeight, iconMatrix, true);
            WidgetProvider.canvas.drawBitmap(icon, (int)(width * 13 / 100.0f) + left, (int)(height * 61 / 100.0f) + top, paint);
            final String conditionText = context.getResources().getString(textRes);
            if (!TextUtils.isEmpty(conditionText)) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size));
                paint.getTextBounds(conditionText, 0, conditionText.length(), rect);
                WidgetProvider.canvas.drawText(conditionText, (int)(width * 44 / 100.0f) + left, (int) (height * 80 / 100.0f) + top + rect.height(), paint);
            }
            final String tempUnit = WeatherSettings.getTempUnit(context.getContentResolver());
            WeatherSettings.getLocation(context.getContentResolver());
            // The temperature is truncated to an int before conversion, so 21.7 becomes 21. The
            // Celsius flag is true only when the stored unit equals "C".
            final String tempText = WeatherSettings.convertTemperature((int) currentWeather.weather.temperature.getTemp(), tempUnit.equals(WidgetProvider.celsiusUnit)) + "°" + tempUnit;
            if (!TextUtils.isEmpty(tempText)) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp02_font_size));
                paint.getTextBounds(tempText, 0, tempText.length(), rect);
                WidgetProvider.canvas.drawText(tempText, (int)(width * 23 / 100.0f) + left, (int) (height * 53 / 100.0f) + top + rect.height(), paint);
            }
        } else {
            // FAILED and UNKOWN show the no-data text, LOADDING the loading text and NOPROVIDER
            // the no-location text. For SUCESSED with no cached weather, the string stays empty
            // and nothing visible is drawn.
            String statusText = "";
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size));
            if (WidgetProvider.loadState == LoadState.FAILED || WidgetProvider.loadState == LoadState.UNKOWN) {
                statusText = context.getResources().getString(R.string.weather_no_data_1);
            } else if (WidgetProvider.loadState == LoadState.LOADDING) {
                statusText = context.getResources().getString(R.string.text_loading);
            } else if (WidgetProvider.loadState == LoadState.NOPROVIDER) {
                statusText = context.getResources().getString(R.string.weather_no_location);
            }
            paint.getTextBounds(statusText, 0, statusText.length(), rect);
            WidgetProvider.canvas.drawText(statusText, (int)(width * 22 / 100.0f) + left, (int) (height * 60 / 100.0f) + top + rect.height(), paint);
        }
        // Drawn last, so the battery text and icon sit on top of everything else.
        drawBattery(context);
    }

    /**
     * Writes into the shared canvas, so renderWidgetBitmap must have set it up. widget_bg_3 is
     * decoded only for its size, which sets left, top and the percentage offsets; the background
     * itself is never drawn. All four icons are decoded on each call, though at most one is drawn.
     */
    public static void drawBattery(final android.content.Context context) {
        final android.graphics.Bitmap backgroundSource = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);
        final android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postScale(1f, 1f);
        final android.graphics.Bitmap background = android.graphics.Bitmap.createBitmap(backgroundSource, 0, 0, backgroundSource.getWidth(), backgroundSource.getHeight(), matrix, true);
        final android.graphics.Bitmap battery25Source = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry1_25);
        final android.graphics.Bitmap battery50Source = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry1_50);
        final android.graphics.Bitmap battery75Source = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry1_75);
        final android.graphics.Bitmap battery100Source = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry1_100);
        final android.graphics.Bitmap battery25 = android.graphics.Bitmap.createBitmap(battery25Source, 0, 0, battery25Source.getWidth(), battery25Source.getHeight(), matrix, true);
        final android.graphics.Bitmap battery50 = android.graphics.Bitmap.createBitmap(battery50Source, 0, 0, battery50Source.getWidth(), battery50Source.getHeight(), matrix, true);
        final android.graphics.Bitmap battery75 = android.graphics.Bitmap.createBitmap(battery75Source, 0, 0, battery75Source.getWidth(), battery75Source.getHeight(), matrix, true);
        final android.graphics.Bitmap battery100 = android.graphics.Bitmap.createBitmap(battery100Source, 0, 0, battery100Source.getWidth(), battery100Source.getHeight(), matrix, true);
        final int width = background.getWidth();
        final int height = background.getHeight();
        final int left = (WidgetProvider.widgetWidth - width) / 2 + WidgetProvider.widgetPadding;
        final int top = (WidgetProvider.widgetHeight - height) / 2 + WidgetProvider.widgetPadding;
        final android.graphics.Paint paint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
        final Rect rect = new Rect();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.battery_font_type)));
        paint.setColor(context.getResources().getColor(R.color.battery_color_1));
        paint.setTextSize(context.getResources().getDimension(R.dimen.battery_size_1));
        paint.setTextAlign(Paint.Align.CENTER);

        final String levelText = batteryLevel + "%";
        paint.getTextBounds(levelText, 0, levelText.length(), rect);
        WidgetProvider.canvas.drawText(levelText, (int)(width * 90 / 100.0f) + left, (int) (height * 22 / 100.0f) + top + rect.height(), paint);
        // Example ranges: 0 to 25, and any negative level, draw the 25 icon; 60 draws the 75 icon;
        // 100 draws the 100 icon; above 100 no icon is drawn, only the text.
        if (batteryLevel <= 25) {
            WidgetProvider.canvas.drawBitmap(battery25, width * 70 / 100.0f + left, (int) (height * 22 / 100.0f) + top, paint);
        }
        if (batteryLevel > 25 && batteryLevel <= 50) {
            WidgetProvider.canvas.drawBitmap(battery50, width * 70 / 100.0f + left, (int) (height * 22 / 100.0f) + top, paint);
        }
        if (batteryLevel > 50 && batteryLevel <= 75) {
            WidgetProvider.canvas.drawBitmap(battery75, width * 70 / 100.0f + left, (int) (height * 22 / 100.0f) + top, paint);
        }
        if (batteryLevel > 75 && batteryLevel <= 100) {
            WidgetProvider.canvas.drawBitmap(battery100, width * 70 / 100.0f + left, (int) (height * 22 / 100.0f) + top, paint);
        }
    }

    public static void loadWeather(final android.content.Context context) {
        // The LOADDING guard also ends the nested call that comes when createRemoteViews below
        // finds a changed city id and forces a reload.
        if (loadState != LoadState.LOADDING) {
            loadState = LoadState.LOADDING;
            // The returned views are discarded. The call still redraws the shared bitmap with the
            // loading text and updates lastLocation.
            createRemoteViews(context);
            android.preference.PreferenceManager.getDefaultSharedPreferences(context);
            CharSequence cityId = WeatherLocationPreference.getCityId(WeatherSettings.getLocation(context.getContentResolver()));
            // With no stored city, the city is looked up from the device location through the
            // provider criteria from settings.
            if (android.text.TextUtils.isEmpty(cityId)) {
                final Criteria criteria = WeatherSettings.getLocationProvider(context);
                // No provider criteria means there is nothing to search with. The state becomes
                // NOPROVIDER, and refreshWidget builds and pushes the views that show it.
                if (criteria == null) {
                    loadState = LoadState.NOPROVIDER;
                    createRemoteViews(context);
                    refreshWidget(context);
                } else {
                    final WeatherClient wClient = WeatherRepository.getInstance(context).getClient();
                    if (wClient != null) {
                        try {
                            // On a successful request the state stays LOADDING. The city listener
                            // receives the result, and no widget push happens here.
                            wClient.searchCityByLocation(criteria, new AltWidgetCityListener(context));
                            return;
                        }
                        catch (LocationProviderNotFoundException e) {
                            loadState = LoadState.FAILED;
                            pushUpdate(context, createRemoteViews(context));
                            return;
                        }
                        catch (SecurityException e) {
                            loadState = LoadState.FAILED;
                            pushUpdate(context, createRemoteViews(context));
                            return;
                        }
                    }
                    // Reached only when the repository has no client. The load ends as FAILED.
                    loadState = LoadState.FAILED;

                    pushUpdate(context, createRemoteViews(context));
                }
            } else {
                // A stored city id skips the location search and asks for weather directly.
                fetchWeather(context, cityId.toString());
            }
        }
    }

    /**
     * Sends the current-condition and forecast requests for cityId; the listeners deliver the
     * results. A missing client ends as FAILED; otherwise loadState is left unchanged here.
     */
    private static void fetchWeather(final android.content.Context context, final String cityId) {
        final android.content.SharedPreferences defaultSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        final WeatherClient client = WeatherRepository.getInstance(context).getClient();
        if (client == null) {
            loadState = LoadState.FAILED;
            pushUpdate(context, createRemoteViews(context));
            return;
        }
        final WeatherConfig config = WeatherRepository.getInstance(context).getConfig();
        config.ApiKey = "YOUR_API_KEY";
        defaultSharedPreferences.getString(context.getString(R.string.pref_key_temp_unit), "F");
        // Changes the shared repository config before the client gets it: six results, six
        // forecast days and unit system I.
        config.maxResult = 6;
        config.numDays = 6;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;

        client.updateWeatherConfig(config);
        final WeatherRequest weatherRequest = new WeatherRequest(cityId);
        // Both requests share one WeatherRequest and run independently, so the current and
        // forecast results can arrive in either order.
        client.getCurrentCondition(weatherRequest, new AltWidgetCurrentWeatherListener(context));
        client.getForecastWeather(weatherRequest, new AltWidgetForecastListener(context));
    }

    private static void pushUpdate(final android.content.Context context, final android.widget.RemoteViews remoteViews) {
        // Targets the provider's component rather than single ids, so every placed instance
        // receives the same views.
        final ComponentName component = new ComponentName(context, WidgetProvider.class);
        final android.appwidget.AppWidgetManager instance = android.appwidget.AppWidgetManager.getInstance(context);
        instance.updateAppWidget(component, remoteViews);
    }

    private static android.app.PendingIntent createLaunchIntent(final android.content.Context context) {
        // Request code 0 and flags 0 are passed for an explicit intent to WidgetConfigActivity,
        // which the weather area opens.
        return android.app.PendingIntent.getActivity(context, 0, new android.content.Intent(context, WidgetConfigActivity.class), 0);
    }
}
