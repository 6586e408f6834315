/*
 * Draws a weather home-screen widget as one bitmap and pushes it to every placed instance of this
 * provider. The public entry points (refreshViews, refreshWidget, updateWidget, createViews) all
 * end in RemoteViews. buildViews decides whether a weather load is forced, and createRemoteViews
 * runs refreshIfNeeded and then renderBitmap. Loading goes through loadWeather and fetchWeather,
 * which hand results to listener objects instead of returning them. The static fields state,
 * lastLocation, widgetBitmap and canvas are shared by every call. The drawing reads only what
 * WeatherRepository holds at that moment, together with the current state.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import app.theme.core.TimeFormatter;
import app.theme.core.DateFormatUtils;
import app.theme.core.DisplayUtils;
import app.theme.core.FontLoader;
import app.theme.core.PendingIntentFactory;
import app.theme.core.WeatherRepository;
import app.theme.core.WeatherIconMapper;
import app.theme.core.WeatherTextMapper;
import app.theme.core.WeatherSettings;
import app.theme.core.WidgetCounter;
import app.theme.core.WidgetCityListener;
import app.theme.core.WidgetCurrentWeatherListener;
import app.theme.core.WidgetForecastListener;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Criteria;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherWidgetProvider extends AppWidgetProvider {

    /**
     * Assigned only once, on the first createRemoteViews call, guarded by initialized; it stays
     * set for as long as the class is loaded.
     */
    private static PendingIntent clickIntent;
    /**
     * Bound to widgetBitmap by renderBitmap. drawWidget draws only through this field, so
     * renderBitmap must create it before drawWidget runs.
     */
    private static Canvas canvas;

    private static boolean initialized = false;
    /**
     * Computed once at class load from the screen width, with an upper bound of 800. Example: a
     * 1080 px screen gives (int)(1080 × 0.7407407) = 799, and min(799, 800) = 799.
     */
    private static final int WIDGET_WIDTH = Math.min((int) (DisplayUtils.getScreenWidth() * 0.7407407f), 800); // capped at 800
    /**
     * Continuing the example, a width of 799 gives (int)(799 × 0.75) = 599.
     */
    private static final int WIDGET_HEIGHT = (int) (WIDGET_WIDTH * 0.75f); // 4:3 aspect ratio
    /**
     * Added on every side of the bitmap, so the bitmap is WIDGET_WIDTH + 2 × padding wide and
     * WIDGET_HEIGHT + 2 × padding high.
     */
    private static final int WIDGET_PADDING = DisplayUtils.dpToPx(8.0f);
    /**
     * Holds the city id seen by the last buildViews call. It starts empty, so the first non-empty
     * id always counts as a change.
     */
    private static String lastLocation = "";
    private static String[] DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * The temperature unit setting is compared with this value to pick the boolean passed to
     * WeatherSettings.convertTemperature.
     */
    private static String UNIT_CELSIUS = "C";
    private static String UNIT_FAHRENHEIT = "F";
    /**
     * Shared load state. loadWeather and fetchWeather write it, and setState lets other classes
     * write it. drawWidget reads it to choose placeholder text when no current weather is cached.
     */
    private static WeatherStatus state = WeatherStatus.UNKOWN;

    private static Bitmap widgetBitmap;

    /**
     * Returns the value it assigns, so a caller can set the state and use it in one expression.
     */
    public static WeatherStatus setState(WeatherStatus state) {
        return WeatherWidgetProvider.state = state;
    }

    /**
     * The stages of a weather load. Only LOADDING blocks a second load in loadWeather. FAILED,
     * UNKOWN, LOADDING and NOPROVIDER each select a message in drawWidget.
     */
    public enum WeatherStatus {
        UNKOWN,
        LOADDING,
        SUCESSED,
        FAILED,
        NOPROVIDER
    }

    /**
     * Cập nhật widget với views
     *
     * @param context
     * @param views
     */
    public static void updateWidget(Context context, RemoteViews views) {
        // Pushes the given views to all instances of this widget without rendering anything
        // itself.
        pushViews(context, views);
    }


    /**
     * Refresh dữ liệu thời tiết
     *
     * @param context
     * @param locationId ID địa điểm
     */
    public static void refreshWeather(Context context, String locationId) {
        // Skips loadWeather's LOADDING guard and location lookup, and sends the requests for the
        // given id directly.
        fetchWeather(context, locationId);
    }

    /**
     * Tạo views cho widget
     *
     * @param context
     * @return RemoteViews
     */
    public static RemoteViews createViews(Context context) {
        // Returns views without pushing them. The location-change check in buildViews still runs
        // and can force a weather load.
        return buildViews(context);
    }

    /**
     * The system update callback only asks WidgetUpdateService to refresh; no drawing is done
     * here.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Start loading and updating if needed
        WidgetUpdateService.refresh(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Nothing to do when the widget size changes
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance of the widget is placed, so the service starts before any
        // update is requested.
        WidgetUpdateService.start(context);
        WidgetCounter.onWidgetEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Release bitmap để tránh memory leak
        releaseBitmaps();

        // Runs after the shared bitmap is freed. The next render lazily creates a new bitmap and
        // canvas.
        WidgetCounter.onWidgetDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Create remote view with new weather
     *
     * @param context
     * @param forceRefresh
     */
    public static void refreshViews(Context context, boolean forceRefresh) {
        // The caller decides whether a load is forced. Unlike refreshWidget, no location
        // comparison is made here.
        pushViews(context, createRemoteViews(context, forceRefresh));
    }

    public static void refreshWidget(Context context) {
        // Goes through buildViews, so a changed city id forces a new weather load before drawing.
        pushViews(context, buildViews(context));
    }

    /**
     * Frees the shared drawing surface. Both fields are cleared so that renderBitmap rebuilds them
     * together.
     */
    private static void releaseBitmaps() {
        if( widgetBitmap!=null && !widgetBitmap.isRecycled()) {
            // After recycling, the field is set to null so that renderBitmap's null check creates
            // a fresh bitmap rather than drawing into a recycled one.
            widgetBitmap.recycle();
            widgetBitmap = null;
        }
        if(canvas!=null) {
            // The canvas wraps the recycled bitmap, so it is dropped as well. Keeping it would
            // leave renderBitmap drawing into freed pixels.
            canvas = null;
        }
    }

    /**
     * Create remote views
     *
     * @param context
     * @return
     */
    private static RemoteViews createRemoteViews(Context context, boolean forceRefresh) {
        // A new RemoteViews is built on every call. Only the bitmap and the click intent are set
        // on it.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_2);

        // Fetch weather if needed
        refreshIfNeeded(context, forceRefresh);

        // Widget content - đảm bảo bitmap được set lên imageview
        Bitmap bitmap = renderBitmap(context);
        // The bitmap is the shared static one. Each call re-renders it fully before it is attached
        // here.
        views.setImageViewBitmap(R.id.widget_2, bitmap);
        // Create the shared pending intent once
        if (!initialized) {
            clickIntent = PendingIntentFactory.createClockIntent(context);
            initialized = true;
        }
        // The tap handler is built fresh from createClickIntent on every call and opens
        // ThemeMainActivity.
        views.setOnClickPendingIntent(R.id.widget_weather_2, createClickIntent(context));
        return views;
    }

    /**
     * Create remote view
     *
     * @param context
     * @return
     */
    private static RemoteViews buildViews(Context context) {
        RemoteViews views;
        // Reads the stored location through the content resolver and extracts the city id. An
        // empty result means no city is configured.
        String locationId = WeatherLocationPreference.getCityId(WeatherSettings.getLocation(context.getContentResolver()));
        // A refresh is forced only when the stored city id differs from the last one seen.
        // When both are empty nothing is compared and no refresh is forced.
        if (!(TextUtils.isEmpty(locationId) && TextUtils.isEmpty(lastLocation))) {
            // Reached when at least one of the two ids is non-empty. Example: lastLocation "" and
            // a new id "42" differ, so lastLocation becomes "42" and a load is forced. If
            // lastLocation is non-empty and the id is now empty, they also differ, lastLocation
            // becomes "", and a load is forced.
            if (!lastLocation.equals(locationId)) {
                // Location changed: remember it and force a refresh
                lastLocation = locationId;

                views = createRemoteViews(context, true);
            } else {
                views = createRemoteViews(context, false);
            }
        } else {
            views = createRemoteViews(context, false);
        }
        return views;
    }

    /**
     * Refresh if needed
     *
     * @param context
     * @param forceRefresh
     */
    private static void refreshIfNeeded(Context context, Boolean forceRefresh) {
        // Formats are applied again on the shared TimeFormatter singleton each time, just before
        // updateTime reads the current time.
        TimeFormatter.getInstance().setTimeFormat("hh", "mm"); // Time
        TimeFormatter.getInstance().setDateFormat("MMMM", "d", "yyyy"); // Full date

        TimeFormatter.getInstance().updateTime(context);
        TimeFormatter.getInstance().setWeekdayFormat("EEEE"); // Day of week name

        // Load weather data if none was loaded yet, or when forced
        if (WeatherRepository.getInstance(context).getCurrentWeather() == null && state == WeatherStatus.UNKOWN || forceRefresh) {
            // loadWeather calls buildViews, which comes back here. Because the state is set to
            // LOADDING first, that nested call does nothing.
            loadWeather(context);
        }


    }

    /**
     * Returns the same bitmap object each time, redrawn from scratch.
     */
    private static Bitmap renderBitmap(Context context) {
        if(widgetBitmap==null) {
            // Example: with a width of 799, a height of 599 and a padding of 16, the bitmap is 831
            // × 631 ARGB pixels.
            widgetBitmap = Bitmap.createBitmap(WIDGET_WIDTH+(WIDGET_PADDING*2), WIDGET_HEIGHT+(WIDGET_PADDING*2), Bitmap.Config.ARGB_8888);
        }
        if(canvas==null) {
            canvas = new Canvas(widgetBitmap);
        }

        // Clears the previous frame, because drawWidget only paints over the bitmap and never
        // clears it.
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        drawWidget(context);
        return widgetBitmap;
    }

    /**
     * Every element is placed at a percentage of the background image's size, offset by tx and ty.
     * The layout therefore follows the decoded background size, not the bitmap size.
     */
    private static void drawWidget(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The background and the overlay image are decoded from resources on every render.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_2);
        Bitmap weatherFont = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget2_font);
        Matrix matrix = new Matrix();
        // A scale of 1 leaves the background's dimensions as decoded.
        matrix.postScale(1f, 1f);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix,
                true);
        int backgroundWidth = bitmap.getWidth();
        int backgroundHeight = bitmap.getHeight();
        // tx and ty centre the background inside the padded area. Example: a padding of 16, a
        // width of 799 and a background 700 wide give tx = 16 + 99/2 = 16 + 49 = 65. A background
        // wider than WIDGET_WIDTH gives a smaller tx, which can fall below the padding.
        int tx = WIDGET_PADDING + (WIDGET_WIDTH-backgroundWidth)/2;
        int ty = WIDGET_PADDING + (WIDGET_HEIGHT-backgroundHeight)/2;

        canvas.drawBitmap(bitmap, tx, ty, paint);

        // The overlay image's top-left corner is placed at 20% of the background width and 5% of
        // its height. Example: a 700 × 500 background gives (140 + tx, 25 + ty).
        canvas.drawBitmap(weatherFont, (int)(backgroundWidth*20/100f) + tx, (int)(backgroundHeight*5/100f) + ty, paint);

        Rect bounds = new Rect();
        Typeface tf = FontLoader.getTypeface(context, context.getResources().getString(R.string.weather_font_type));
        paint.setTypeface(tf);
        // The text size and colour set here apply to all later text unless a block changes the
        // size again. Only the size changes later.
        paint.setTextSize(context.getResources().getDimension(R.dimen.weather02_font_size));
        paint.setColor(context.getResources().getColor(R.color.time_font_color));
        CurrentWeather currentWeather = WeatherRepository.getInstance(context).getCurrentWeather();
        if (currentWeather != null) {
            // The icon and the text are both picked from the same condition string and weather id
            // of the cached current weather.
            int icon = WeatherIconMapper.getIconResId(currentWeather.weather.currentCondition.getCondition(), currentWeather.weather.currentCondition.getWeatherId());
            int weatherTextId = WeatherTextMapper.getTextResId(currentWeather.weather.currentCondition.getCondition(), currentWeather.weather.currentCondition.getWeatherId());

            Bitmap bmWeather = BitmapFactory.decodeResource(context.getResources(), icon);

            int bmWeatherWidth = bmWeather.getWidth();
            int bmWeatherHeight = bmWeather.getHeight();

            matrix = new Matrix();
            // Shrinks the condition icon to 60%. Example: a 100 × 100 icon becomes 60 × 60.
            matrix.postScale(0.6f, 0.6f);
            bmWeather = Bitmap.createBitmap(bmWeather, 0, 0, bmWeatherWidth, bmWeatherHeight, matrix, true);

            canvas.drawBitmap(bmWeather, (int)(backgroundWidth*20/100f)+ tx, (int)(backgroundHeight*10/100f) + ty, paint);

            String weatherTxt = context.getResources().getString(weatherTextId);
            // The description is drawn only when the resource string is non-empty. It is centred
            // horizontally at 70% of the background width.
            if(!TextUtils.isEmpty(weatherTxt)) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp03_font_size));
                paint.getTextBounds(weatherTxt, 0, weatherTxt.length(), bounds);
                int textHeight = bounds.height();

                int cx = (int)(backgroundWidth*70/100f) + tx;
                // drawText places the baseline at cy. Adding the measured text height lowers the
                // text so that its top sits near the 10% line instead of above it.
                int cy = (int) (backgroundHeight * 10 / 100f) + ty + textHeight;

                // Draw the text onto the Canvas
                canvas.drawText(weatherTxt, cx, cy, paint);
            }

            String tempUnit = WeatherSettings.getTempUnit(context.getContentResolver());
            WeatherForecast weatherForecast = WeatherRepository.getInstance(context).getForecast();

            // Needs at least two forecast entries and uses entry 1. With one entry or none, the
            // temperature range is skipped.
            if(weatherForecast != null && weatherForecast.getForecast().size() > 1) {
                DayForecast dayForecast = weatherForecast.getForecast(1);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp04_font_size));
                // The float minimum and maximum are truncated to int before conversion, so 21.7
                // becomes 21. The result reads "min°/max°" followed by the unit letter, for
                // example "12°/20°C".
                String tempString = WeatherSettings.convertTemperature((int) (dayForecast.forecastTemp.min), tempUnit.equals(UNIT_CELSIUS)) + "\u00B0" +
                        "/" + WeatherSettings.convertTemperature((int) (dayForecast.forecastTemp.max), tempUnit.equals(UNIT_CELSIUS)) + "\u00B0" + tempUnit;
                paint.getTextBounds(tempString, 0, tempString.length(), bounds);
                int textHeight = bounds.height();

                int cx = (int)(backgroundWidth*75/100f) + tx;
                int cy = (int) (backgroundHeight * 35 / 100f) + ty + textHeight;

                // Draw the text onto the Canvas
                canvas.drawText(tempString, cx, cy, paint);
            }
        } else {
            // If the state is SUCESSED but nothing is cached, none of the branches matches, and an
            // empty string is drawn.
            String text = "";
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size));
            if (state == WeatherStatus.FAILED || state == WeatherStatus.UNKOWN) {
                text = context.getResources().getString(R.string.weather_no_data_1);
            } else if (state == WeatherStatus.LOADDING) {
                text = context.getResources().getString(R.string.text_loading);
            } else if (state == WeatherStatus.NOPROVIDER) {
                text = context.getResources().getString(R.string.weather_no_location);
            }
            paint.getTextBounds(text, 0, text.length(), bounds);
            int textHeight = bounds.height();
            // The status message is centred at 35% of the width, with its top near 20% of the
            // height.
            int cx = (int)(backgroundWidth*35/100f) + tx;
            int cy = (int) (backgroundHeight * 20 / 100f) + ty + textHeight;

            // Draw the text onto the Canvas
            canvas.drawText(text, cx, cy, paint);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Each add moves on one day from the previous one, so the four labels are tomorrow and the
        // three days after it.
        calendar.add(Calendar.DATE, 1);
        // Formatted with pattern "EE" in the English locale, so the labels do not follow the
        // device language.
        String tomorrowText = DateFormatUtils.format(calendar.getTimeInMillis(), "EE", Locale.ENGLISH);
        if(!TextUtils.isEmpty(tomorrowText)) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.week2_font_size));
            paint.getTextBounds(tomorrowText, 0, tomorrowText.length(), bounds);
            int textHeight = bounds.height();

            // Labels share one row whose top is near 60% of the height, centred at 10%, 30%, 60%
            // and 85% of the width.
            int cx = (int)(backgroundWidth*10/100f) + tx;
            int cy = (int) (backgroundHeight * 60 / 100f) + ty + textHeight;
            canvas.drawText(tomorrowText, cx, cy, paint);
        }

        calendar.add(Calendar.DATE, 1);
        String after1DayText = DateFormatUtils.format(calendar.getTimeInMillis(), "EE", Locale.ENGLISH);
        if(!TextUtils.isEmpty(after1DayText)) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.week2_font_size));
            paint.getTextBounds(after1DayText, 0, after1DayText.length(), bounds);
            int textHeight = bounds.height();

            int cx = (int)(backgroundWidth*30/100f) + tx;
            int cy = (int) (backgroundHeight * 60 / 100f) + ty + textHeight;
            canvas.drawText(after1DayText, cx, cy, paint);
        }

        calendar.add(Calendar.DATE, 1);
        String after2DayText = DateFormatUtils.format(calendar.getTimeInMillis(), "EE", Locale.ENGLISH);
        if(!TextUtils.isEmpty(after2DayText)) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.week2_font_size));
            paint.getTextBounds(after2DayText, 0, after2DayText.length(), bounds);
            int textHeight = bounds.height();

            int cx = (int)(backgroundWidth*60/100f) + tx;
            int cy = (int) (backgroundHeight * 60 / 100f) + ty + textHeight;
            canvas.drawText(after2DayText, cx, cy, paint);
        }

        calendar.add(Calendar.DATE, 1);
        String after3DayText = DateFormatUtils.format(calendar.getTimeInMillis(), "EE", Locale.ENGLISH);
        if(!TextUtils.isEmpty(after3DayText)) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.week2_font_size));
            paint.getTextBounds(after3DayText, 0, after3DayText.length(), bounds);
            int textHeight = bounds.height();

            int cx = (int)(backgroundWidth*85/100f) + tx;
            int cy = (int) (backgroundHeight * 60 / 100f) + ty + textHeight;
            canvas.drawText(after3DayText, cx, cy, paint);
        }

        matrix = new Matrix();
        // One matrix scales all four forecast icons to 30%. Example: a 100 px icon becomes 30 px.
        matrix.postScale(0.3f, 0.3f);

        // The forecast is read from the repository again, separately from the header block above.
        // It draws even when no current weather is cached.
        WeatherForecast forecast = WeatherRepository.getInstance(context).getForecast();
        if (forecast != null) {
            // The unit is fetched again here because the earlier tempUnit exists only inside the
            // current-weather block.
            String tempUnit = WeatherSettings.getTempUnit(context.getContentResolver());
            List<DayForecast> dayList = forecast.getForecast();
            Log.e("dayList.size()", "" + dayList.size());
            // Needs at least five entries. Entries 1 to 4 go under the four day labels, entry 0 is
            // not drawn here, and with five or fewer... with four or fewer entries the whole row
            // is skipped.
            if (dayList.size() > 4) {
                DayForecast dayForecast = dayList.get(1);
                DayForecast dayForecast1 = dayList.get(2);
                DayForecast dayForecast2 = dayList.get(3);
                DayForecast dayForecast3 = dayList.get(4);

                if (dayForecast != null) {
                    int iconRes = WeatherIconMapper.getIconResId(dayForecast.weather.currentCondition.getCondition(), dayForecast.weather.currentCondition.getWeatherId());
                    // Load the bitmap from resources
                    Bitmap bItem = BitmapFactory.decodeResource(context.getResources(), iconRes);

                    Bitmap scaledBitmap = Bitmap.createBitmap(
                            bItem,
                            0,
                            0,
                            bItem.getWidth(),
                            bItem.getHeight(),
                            matrix,
                            true);
                    // The icon's top edge is set to 62% of the height plus half the scaled icon
                    // height, which moves the icon down below the label row.
                    int cy = (int) (backgroundHeight * 62 / 100f) + ty + scaledBitmap.getHeight() / 2;
                    // Draw the scaled bitmap onto the canvas
                    canvas.drawBitmap(scaledBitmap, (int) (backgroundWidth * 4 / 100f) + tx, cy, paint);

                    paint.setTextSize(context.getResources().getDimension(R.dimen.temp05_font_size));
                    // No unit letter is added here, unlike the header range, so each column reads
                    // "min°/max°".
                    String tempString = WeatherSettings.convertTemperature((int) (dayForecast.forecastTemp.min), tempUnit.equals(UNIT_CELSIUS)) + "\u00B0" +
                            "/" + WeatherSettings.convertTemperature((int) (dayForecast.forecastTemp.max), tempUnit.equals(UNIT_CELSIUS)) + "\u00B0";
                    paint.getTextBounds(tempString, 0, tempString.length(), bounds);
                    int textHeight = bounds.height();
                    int cxTxt = (int) (backgroundWidth * 12 / 100f) + tx;
                    // All four ranges share a row with its top near 90% of the height. The text
                    // stays centre-aligned from the earlier setTextAlign calls.
                    int cyTxt = (int) (backgroundHeight * 90 / 100f) + ty + textHeight;
                    canvas.drawText(tempString, cxTxt, cyTxt, paint);
                }

                if (dayForecast1 != null) {
                    int iconRes = WeatherIconMapper.getIconResId(dayForecast1.weather.currentCondition.getCondition(), dayForecast1.weather.currentCondition.getWeatherId());
                    // Load the bitmap from resources
                    Bitmap bItem = BitmapFactory.decodeResource(context.getResources(), iconRes);

                    Bitmap scaledBitmap = Bitmap.createBitmap(
                            bItem,
                            0,
                            0,
                            bItem.getWidth(),
                            bItem.getHeight(),
                            matrix,
                            true);
                    // Same placement rule as the first column, but at 25% of the width, with the
                    // text at 32%.
                    int cy = (int) (backgroundHeight * 62 / 100f) + ty + scaledBitmap.getHeight() / 2;
                    // Draw the scaled bitmap onto the canvas
                    canvas.drawBitmap(scaledBitmap, (int) (backgroundWidth * 25 / 100f) + tx, cy, paint);

                    paint.setTextSize(context.getResources().getDimension(R.dimen.temp05_font_size));
                    String tempString = WeatherSettings.convertTemperature((int) (dayForecast1.forecastTemp.min), tempUnit.equals(UNIT_CELSIUS)) + "\u00B0" +
                            "/" + WeatherSettings.convertTemperature((int) (dayForecast1.forecastTemp.max), tempUnit.equals(UNIT_CELSIUS)) + "\u00B0";
                    paint.getTextBounds(tempString, 0, tempString.length(), bounds);
                    int textHeight = bounds.height();
                    int cxTxt = (int) (backgroundWidth * 32 / 100f) + tx;
                    int cyTxt = (int) (backgroundHeight * 90 / 100f) + ty + textHeight;
                    canvas.drawText(tempString, cxTxt, cyTxt, paint);
                }

                if (dayForecast2 != null) {
                    int iconRes = WeatherIconMapper.getIconResId(dayForecast2.weather.currentCondition.getCondition(), dayForecast2.weather.currentCondition.getWeatherId());
                    // Load the bitmap from resources
                    Bitmap bItem = BitmapFactory.decodeResource(context.getResources(), iconRes);

                    Bitmap scaledBitmap = Bitmap.createBitmap(
                            bItem,
                            0,
                            0,
                            bItem.getWidth(),
                            bItem.getHeight(),
                            matrix,
                            true);
                    // Third column: the icon at 55% and the text at 62% of the width.
                    int cy = (int) (backgroundHeight * 62 / 100f) + ty + scaledBitmap.getHeight() / 2;
                    // Draw the scaled bitmap onto the canvas
                    canvas.drawBitmap(scaledBitmap, (int) (backgroundWidth * 55 / 100f) + tx, cy, paint);

                    paint.setTextSize(context.getResources().getDimension(R.dimen.temp05_font_size));
                    String tempString = WeatherSettings.convertTemperature((int) (dayForecast2.forecastTemp.min), tempUnit.equals(UNIT_CELSIUS)) + "\u00B0" +
                            "/" + WeatherSettings.convertTemperature((int) (dayForecast2.forecastTemp.max), tempUnit.equals(UNIT_CELSIUS)) + "\u00B0";
                    paint.getTextBounds(tempString, 0, tempString.length(), bounds);
                    int textHeight = bounds.height();
                    int cxTxt = (int) (backgroundWidth * 62 / 100f) + tx;
                    int cyTxt = (int) (backgroundHeight * 90 / 100f) + ty + textHeight;
                    canvas.drawText(tempString, cxTxt, cyTxt, paint);
                }

                if (dayForecast3 != null) {
                    int iconRes = WeatherIconMapper.getIconResId(dayForecast3.weather.currentCondition.getCondition(), dayForecast3.weather.currentCondition.getWeatherId());
                    // Load the bitmap from resources
                    Bitmap bItem = BitmapFactory.decodeResource(context.getResources(), iconRes);

                    Bitmap scaledBitmap = Bitmap.createBitmap(
                            bItem,
                            0,
                            0,
                            bItem.getWidth(),
                            bItem.getHeight(),
                            matrix,
                            true);
                    // Fourth column: the icon at 80% and the text at 87% of the width.
                    int cy = (int) (backgroundHeight * 62 / 100f) + ty + scaledBitmap.getHeight() / 2;
                    // Draw the scaled bitmap onto the canvas
                    canvas.drawBitmap(scaledBitmap, (int) (backgroundWidth * 80 / 100f) + tx, cy, paint);

                    paint.setTextSize(context.getResources().getDimension(R.dimen.temp05_font_size));
                    String tempString = WeatherSettings.convertTemperature((int) (dayForecast3.forecastTemp.min), tempUnit.equals(UNIT_CELSIUS)) + "\u00B0" +
                            "/" + WeatherSettings.convertTemperature((int) (dayForecast3.forecastTemp.max), tempUnit.equals(UNIT_CELSIUS)) + "\u00B0";
                    paint.getTextBounds(tempString, 0, tempString.length(), bounds);
                    int textHeight = bounds.height();
                    int cxTxt = (int) (backgroundWidth * 87 / 100f) + tx;
                    int cyTxt = (int) (backgroundHeight * 90 / 100f) + ty + textHeight;
                    canvas.drawText(tempString, cxTxt, cyTxt, paint);
                }
            }

        }
    }

    /**
     * Starts one load at a time. While the state is LOADDING, further calls return at once. The
     * state stays LOADDING until something else sets it.
     */
    public static void loadWeather(Context context) {
        if (state != WeatherStatus.LOADDING) {
            state = WeatherStatus.LOADDING;
            // Re-renders the shared bitmap with the loading message. The nested refreshIfNeeded
            // cannot start another load, because the state is already LOADDING.
            buildViews(context);

            // The id is read again rather than taken from buildViews, because buildViews does not
            // return it.
            String locationId = WeatherLocationPreference.getCityId(WeatherSettings.getLocation(context.getContentResolver()));
            // An empty city id sends the lookup through the location query instead of a
            // direct fetch.
            if (TextUtils.isEmpty(locationId)) {
                // No location configured: look the city up from the current location
                Criteria criteria = WeatherSettings.getLocationProvider(context);
                // With no criteria there is nothing to search, so the widget shows the no-location
                // message.
                if (criteria == null) {
                    // No location available
                    state = WeatherStatus.NOPROVIDER;
                    // The state is now NOPROVIDER. The no-location message is rendered and then
                    // pushed through refreshWidget.
                    buildViews(context);
                    refreshWidget(context);
                } else {
                    WeatherClient client = WeatherRepository.getInstance(context).getClient();
                    if (client != null) {
                        try {
                            // The city lookup runs through WidgetCityListener. This method does
                            // not change the state on this path, so it stays LOADDING here.
                            client.searchCityByLocation(criteria, new WidgetCityListener(context));
                        } catch (LocationProviderNotFoundException | SecurityException e) {
                            // Location provider not available
                            state = WeatherStatus.FAILED;
                            // Call pushViews directly with buildViews result
                            pushViews(context, buildViews(context));
                        }
                    } else {
                        // Client not available
                        state = WeatherStatus.FAILED;
                        // Call pushViews directly with buildViews result
                        pushViews(context, buildViews(context));
                    }
                }
            } else {
                // A configured city skips the location lookup and requests weather for that id
                // directly.
                fetchWeather(context, locationId);
            }
        }
    }

    /**
     * With no client the request cannot be sent, and the widget shows the failure.
     */
    private static void fetchWeather(Context context, String locationId) {

        // Default shared preferences are read here, while the unit used for drawing comes from
        // WeatherSettings.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        WeatherClient client = WeatherRepository.getInstance(context).getClient();
        if (client == null) {
            state = WeatherStatus.FAILED;
            pushViews(context, buildViews(context));
            return;
        }
        // The config object is taken from the repository, changed in place, and then passed back
        // to the client before any request is made.
        WeatherConfig currentWeatherConf = WeatherRepository.getInstance(context).getConfig();
        currentWeatherConf.ApiKey = "YOUR_OPENWEATHER_API_KEY";
        prefs.getString(context.getString(R.string.pref_key_temp_unit), "F");
        // Asks for six results and six forecast days. drawWidget reads forecast entries up to
        // index 4, so six covers them.
        currentWeatherConf.maxResult = 6;
        currentWeatherConf.numDays = 6;
        // Sets the client's unit system explicitly. The display unit is applied later, when each
        // value is passed through WeatherSettings.convertTemperature.
        currentWeatherConf.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        client.updateWeatherConfig(currentWeatherConf);

        // Both requests share one request object for the same city id.
        WeatherRequest request = new WeatherRequest(locationId);
        // Current conditions and the forecast are requested one after the other, and each goes to
        // its own listener. This method does not set the state on success.
        client.getCurrentCondition(request, new WidgetCurrentWeatherListener(context));
        client.getForecastWeather(request, new WidgetForecastListener(context));

    }

    private static void pushViews(Context context, RemoteViews views) {
        // Targets the provider class rather than single widget ids, so every placed instance gets
        // the same views.
        ComponentName thisWidget = new ComponentName(context, WeatherWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, views);
    }

    private static PendingIntent createClickIntent(Context context) {
        Intent intent = new Intent(context, ThemeMainActivity.class);
        // Uses request code 0 with no flags, so every call describes the same launch of
        // ThemeMainActivity.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
