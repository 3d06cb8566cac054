/*
 * Lets the user pick a province, city and district on three linked wheels and returns the choice
 * to the calling activity as a result. onCreate loads the province list from AddressDataManager,
 * fills the province wheel and cascades downward. A province change rebuilds the city wheel, which
 * in turn rebuilds the town wheel, and each rebuilt wheel is reset to its first entry. The current
 * choice lives in selectedProvince, selectedCity and selectedArea; onChanged and the update
 * methods keep these in step, and confirmSelection reads them. Cancel, an accepted back key and an
 * unhandled touch all close the screen with the same slide transition.
 */
package com.pririto.custom.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.liuying.R;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 城市选择
 */
public class CitiesActivity extends BaseActivity implements OnWheelChangedListener {

    /**
     * Result extra key for the chosen province's integer code. The city and town keys below follow
     * the same pattern, and all three are set only on confirm.
     */
    static final String KEY_PROVINCE_CODE = "EXTRA_PROVINCE_CODE";

    // 选中的城市
    static final String KEY_CITY_CODE = "EXTRA_CITY_CODE";

    // 选中的区县
    static final String KEY_TOWN_CODE = "EXTRA_TOWN_CODE";

    private View cancelButton;
    private View confirmButton;

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView townWheel;

    /**
     * Full province list, kept so updateCities can index it by the province wheel's position.
     */
    private List<AddressDataManager.Province> provinces;

    /**
     * Current selection. Each field is reassigned whenever its own wheel or a wheel above it
     * changes, and selectedArea is null when the chosen city has no areas.
     */
    private AddressDataManager.Province selectedProvince;
    private AddressDataManager.City selectedCity;
    private AddressDataManager.Area selectedArea;

    @Override
    public void setupStatusBar() {
        final ImmersionBar mImmersionBar = ImmersionBar.with(this);
        //设置共同沉浸式样式
        mImmersionBar.transparentStatusBar();
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Wheel adapter over any list of address entries; the bound on Town lets it show each entry's
     * getName() as the item text.
     */
    public class WheelItemAdapter<T extends AddressDataManager.Town> extends AbstractWheelTextAdapter {
        private List<T> items;
        private int padding;
        private int textColor;

        public WheelItemAdapter(Context context, List<T> items) {
            super(context);
            this.items = items;
            // Vertical padding above and below each item, converted to pixels from a dimension
            // resource.
            padding = CitiesActivity.this.getResources().getDimensionPixelSize(R.dimen.space_8);
            textColor = CitiesActivity.this.getResources().getColor(R.color.normal_text_black);

        }

        @Override
        protected void configureTextView(TextView view) {
            view.setTextColor(textColor);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(14.5f);
            view.setLines(1);
            view.setPadding(0, padding, 0, padding);
        }

        @Override
        public CharSequence getItemText(int index) {
            // An index outside the list returns null instead of throwing.
            if (index >= 0 && index < items.size())
                return items.get(index).getName();
            return null;
        }

        @Override
        public int getItemsCount() {
            // A null list shows as an empty wheel rather than failing.
            return items == null ? 0 : items.size();
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Changes cascade: a new province rebuilds the cities and, through them, the towns; a new
        // city rebuilds only the towns; a new town just updates selectedArea.
        if (wheel == provinceWheel) {
            updateCities();

        } else if (wheel == cityWheel) {
            updateTowns();

        } else if (wheel == townWheel) {
            // Reads the area directly at the wheel's new position, which matches because the town
            // wheel's adapter was built from this same getAreas() list.
            selectedArea = selectedCity.getAreas().get(newValue);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_cities);

        List<AddressDataManager.Province> provinces = AddressDataManager.getInstance(this).getProvinces();
        this.provinces = provinces;
        // With no address data there is nothing to show, so the screen closes; the return skips
        // wheel setup that would index an empty list.
        if (provinces == null || provinces.isEmpty()) {
            showShortToast("未找到地址数据!");
            finish();
            return;
        }

        confirmButton = findViewById(R.id.city_choose_positive);
        cancelButton = findViewById(R.id.city_choose_cancel);

        cancelButton.setOnClickListener(v -> onCancelClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));

        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);

        townWheel = (WheelView) findViewById(R.id.id_town);

        provinceWheel.setShadowColor(0xd0ffffff, 0x88ffffff, 0x50ffffff);
        cityWheel.setShadowColor(0xd0ffffff, 0x88ffffff, 0x50ffffff);
        townWheel.setShadowColor(0xd0ffffff, 0x88ffffff, 0x50ffffff);
        provinceWheel.setWheelBackground(R.color.white);
        cityWheel.setWheelBackground(R.color.white);
        townWheel.setWheelBackground(R.color.white);

        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        townWheel.addChangingListener(this);

        // Each wheel shows five rows at a time.
        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);
        townWheel.setVisibleItems(5);
        // The province wheel must have its adapter and position 0 before updateCities runs,
        // because updateCities reads getCurrentItem() from it.
        provinceWheel.setViewAdapter(new WheelItemAdapter<AddressDataManager.Province>(this, provinces));
        provinceWheel.setCurrentItem(0);
        updateCities();
        updateTowns();

    }

    /**
     * Takes the province at the wheel's position and rebuilds the city wheel from its cities,
     * starting at the first entry. It then refreshes the towns so the lower wheel matches the new
     * city.
     */
    private void updateCities() {
        int pCurrent = provinceWheel.getCurrentItem();
        selectedProvince = provinces.get(pCurrent);
        List<AddressDataManager.City> cities = selectedProvince.getCities();
        cityWheel.setViewAdapter(new WheelItemAdapter<AddressDataManager.City>(this, cities));
        cityWheel.setCurrentItem(0);
        updateTowns();
    }

    /**
     * Same pattern one level down: picks the city at the city wheel's position from
     * selectedProvince and rebuilds the town wheel. It then sets selectedArea to the first area,
     * or to null when the city has none, so confirm will refuse.
     */
    private void updateTowns() {
        int cCurrent = cityWheel.getCurrentItem();
        selectedCity = selectedProvince.getCities().get(cCurrent);
        List<AddressDataManager.Area> towns = selectedCity.getAreas();
        townWheel.setViewAdapter(new WheelItemAdapter<AddressDataManager.Area>(this, towns));
        townWheel.setCurrentItem(0);
        selectedArea = (towns == null || towns.isEmpty()) ? null : towns.get(townWheel.getCurrentItem());
    }

    // 执行动画后退出
    private void dismissWithAnimation() {
        finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    private void onCancelClick(View view) {
        dismissWithAnimation();
    }

    private void onConfirmClick(View view) {
        confirmSelection();
    }

    /**
     * Validates from the top level down and shows a toast for the first missing level. When all
     * three are set, it returns the names and codes to the caller with RESULT_OK.
     */
    private void confirmSelection() {
        // 请选择
        if (selectedProvince == null) {
            showShortToast("请选择省份");
            return;
        }
        if (selectedCity == null) {
            showShortToast("请选择市");
            return;
        }
        if (selectedArea == null) {
            showShortToast("请选择区(镇)");
            return;
        }

        // 地址有效，返回数据给调用者
        String address = selectedProvince.getName() + selectedCity.getName() + selectedArea.getName();
        showLongToast(address);

        // Capacity hint for the four entries put below.
        Bundle bundle = new Bundle(4);

        bundle.putString("location", selectedProvince.getName() + "-" + selectedCity.getName() + "-" + selectedArea.getName());
        bundle.putInt(KEY_PROVINCE_CODE, selectedProvince.getCode());
        bundle.putInt(KEY_CITY_CODE, selectedCity.getCode());
        bundle.putInt(KEY_TOWN_CODE, selectedArea.getCode());

        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed here, but it only closes the screen when the inherited
        // backPressed flag was already set. The flag is cleared on every key up, so any other key
        // up also resets it.
        boolean bBackPressedPrev = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (bBackPressedPrev) {
                finish();
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any touch event that reaches the activity unhandled closes the picker, the same as cancel,
     * and is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        return true;
    }
}
