/*
 * Edits the signed-in user's profile, or collects it on first sign-up, and saves it to the server.
 * The boolean intent extra "isEditUser" picks the mode. Edit mode fills the form from the cached
 * UserState user. Create mode hides and disables back, and may preload a stored nick and avatar.
 * Picker popups and the nick field write into shared string fields (sex, birthday, height, weight
 * and their units). A chosen or preloaded avatar file is uploaded to Qiniu after a token request,
 * and the returned key goes into avatarKey. Save checks the nick, then sends those fields as
 * request headers through saveCallback. On success it updates the local user and finishes.
 */
package com.lorvelia.mh.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.service.entity.UploadTokenBean;
import com.lorvelia.mh.service.entity.UserBean;
import com.lorvelia.mh.service.request.TextRequest;
import com.lorvelia.mh.service.request.UploadTokenRequest;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.BitmapUtils;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.ImageLoader;
import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.widget.CircleImageView;
import com.lorvelia.mh.widget.pop.DatePopup;
import com.lorvelia.mh.widget.pop.HeightPopup;
import com.lorvelia.mh.widget.pop.PhotoPopup;
import com.lorvelia.mh.widget.pop.SexPickerPopup;
import com.lorvelia.mh.widget.pop.WeightPickerPopup;
import com.lorvelia.mh.widget.text.RequireEditText;
import com.lorvelia.mh.widget.text.RequireTextView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息编辑页
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Set by UserInfoActivity_ViewBinding. Every bound view except retNick also sends its clicks
     * to onViewClicked.
     */
    @BindView(R.id.civ_user_head)
    CircleImageView civUserHead;
    @BindView(R.id.ret_nick)
    RequireEditText retNick;
    @BindView(R.id.tv_sex)
    RequireTextView tvSex;
    @BindView(R.id.tv_birthday)
    RequireTextView tvBirthday;
    @BindView(R.id.tv_height)
    RequireTextView tvHeight;
    @BindView(R.id.tv_weight)
    RequireTextView tvWeight;

    /**
     * The image that uploadCallback sends to Qiniu. It comes from the preloaded avatar in create
     * mode or from the request-code-3 result. It is set just before the token request that leads
     * to the upload.
     */
    private File avatarFile;
    /**
     * Each popup is created on its first click and then reused, so its listener and starting value
     * are set only once.
     */
    private PhotoPopup avatarPopup;
    private SexPickerPopup sexPopup;
    private DatePopup birthdayPopup;
    private HeightPopup heightPopup;
    private WeightPickerPopup weightPopup;

    // 请求用于上传七牛云的Token
    private UploadTokenRequest uploadTokenService;
    // 请求用于更新用户信息
    private TextRequest userInfoService;

    // 用户信息
    private String nick = "";
    /**
     * Holds the stored tempAvatar value in create mode. A successful upload replaces it with the
     * Qiniu key. When empty, no avatar is sent or cached.
     */
    private String avatarKey = "";
    private String sex = "";
    private String birthday = "";
    /**
     * Height and weight are kept as the strings sent to the server, always with a fractional part,
     * e.g. "170.00". The display and picker code cut the integer part off at the first ".".
     */
    private String height = "";
    private String weight = "";
    /**
     * A unit of -1 means unknown. The pickers set 0 for cm/kg and 1 for ft-in/"ibs". Height is
     * stored in whole inches when the unit is 1.
     */
    private int heightUnit = -1;
    private int weightUnit = -1;

    private boolean isEditUser = false;
    private UploadManager uploadManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_user_info);
    }

    /**
     * initViews reads isEditUser and may call uploadTokenService, so both must be ready before it
     * runs. Each request reports back to its matching callback field.
     */
    @Override
    protected void initData() {
        // 回调初始化
        isEditUser = getIntent().getBooleanExtra("isEditUser", false);
        uploadManager = CommonUtils.newUploadManager();
        uploadTokenService = new UploadTokenRequest();
        uploadTokenService.setView(uploadCallback);
        userInfoService = new TextRequest();
        userInfoService.setView(saveCallback);
    }

    /**
     * In create mode the back button is hidden. onBackClick also ignores back presses until a save
     * succeeds.
     */
    @Override
    protected void initViews() {
        // 查看模式：为用户信息编辑页
        if (isEditUser) {
            fillUserInfo(UserState.getInstance().getUser());
            return;
        }
        // 创建模式：为用户首次登陆
        backButton.setVisibility(View.GONE);
        // 登录方式为3时预先填入暂存的昵称、头像
        int loginWayOfThird = 3;
        if (PreferenceStore.getInt("way_of_login", -1) == loginWayOfThird) {
            // 默认填入用户昵称
            nick = PreferenceStore.getString("tempNick", "");
            retNick.setText(nick);
            // 默认填入用户头像
            avatarKey = PreferenceStore.getString("tempAvatar", "");
            // The stored avatar is loaded as a local file. A null file leaves the default image
            // and keeps avatarKey as the stored value. Otherwise the file is shown and
            // re-uploaded, and a successful upload swaps avatarKey for the new Qiniu key.
            ImageLoader.loadFile(activity, avatarKey, new ImageLoader.FileCallback() {
                @Override
                public void onFileLoaded(File file) {
                    if (file == null) {
                        return;
                    }
                    // 将头像文件保存下来
                    avatarFile = file;
                    // 显示用户头像
                    civUserHead.setImageURI(Uri.fromFile(file));
                    // 发送请求获取七牛云上传Token
                    uploadTokenService.fetchUploadToken(activity);
                }
            });
        }
    }

    /**
     * 填入已有的用户数据
     */
    private void fillUserInfo(UserBean user) {
        // A null user leaves every field at its start value ("" or -1) and the form blank.
        if (user == null) {
            return;
        }
        // 记录原始数据
        birthday = user.getBirthday();
        height = user.getHeight();
        heightUnit = user.getHeight_unit();
        weight = user.getWeight();
        weightUnit = user.getWeight_unit();
        // 填入用户昵称
        retNick.setText(user.getNick());
        // 填入用户性别
        sex = user.getSex();
        // Any sex value other than "0", including null, shows the female label.
        tvSex.setText("0".equals(sex) ? R.string.tv_male : R.string.tv_female);
        // 填入用户生日
        if (birthday != null && !birthday.startsWith("0000")) {
            tvBirthday.setText(user.getBirthday());
        }
        // 填入用户身高体重
        if (height != null && !height.equals("0.00")) {
            if (user.getHeight_unit() == 0) {
                // Centimetres are truncated, e.g. "175.50" shows "175cm".
                tvHeight.setText(String.format(Locale.getDefault(), "%dcm", (int) Float.parseFloat(user.getHeight())));
            } else {
                // Inches come from the part before "." (a "." must be present), e.g. "70.00" gives
                // 70, shown as 5′10″.
                int heightInch = Integer.parseInt(height.substring(0, height.indexOf(".")));
                tvHeight.setText(String.format(Locale.getDefault(), "%d′%d″", heightInch / 12, heightInch % 12));
            }
        }
        // Weight is truncated, e.g. "65.50" shows "65kg". A value of 0 or none leaves the view empty.
        int weightNum = weight == null ? 0 : (int) Float.parseFloat(weight);
        if (weightNum != 0) {
            String unit = user.getWeight_unit() == 0 ? "kg" : "ibs";
            tvWeight.setText(String.format(Locale.getDefault(), "%d" + unit, weightNum));
        }
        // 填入用户头像
        ImageLoader.loadImage(activity, user.getAvatar(), civUserHead, 80);
    }

    /**
     * Back does nothing in create mode, so the page can only close through a successful save.
     */
    @Override
    protected void onBackClick() {
        // 首次创建时点击返回按钮无效，在整套流程结束后才退出
        if (!isEditUser) {
            return;
        }
        super.onBackClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        // 处理选取头像的结果
        switch (requestCode) {
            // Request code 2 goes straight to cropping with no other step.
            case 2:
                // 裁剪图片
                BitmapUtils.startCrop(activity);
                break;
            case 1:
                // 处理返回的照片数据
                if (!BitmapUtils.isValidUri(BitmapUtils.photoUri)) {
                    String path = BitmapUtils.getPathFromUri(activity, intent.getData());
                    Bitmap bitmap = BitmapUtils.decodeBitmap(path);
                    BitmapUtils.photoUri = FileProvider.getUriForFile(
                            activity, "com.lorvelia.mh.provider", BitmapUtils.saveBitmap(bitmap));
                }
                // 裁剪图片
                BitmapUtils.startCrop(activity);
                break;
            case 3:
                // With no network the result is dropped: the avatar is neither shown nor uploaded.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    return;
                }
                // avatarFile must point at the file behind photoUri before the token request,
                // because uploadCallback uploads avatarFile once the token arrives.
                String avatarPath = BitmapUtils.getPathFromUri(activity, BitmapUtils.photoUri);
                avatarFile = new File(avatarPath);
                // 发送请求获取七牛云上传Token
                uploadTokenService.fetchUploadToken(activity);
                // 显示用户头像
                civUserHead.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Both requests are disposed before the activity is torn down, so their callbacks are not
        // kept past this page.
        uploadTokenService.dispose();
        userInfoService.dispose();
        super.onDestroy();
    }

    @OnClick({R.id.civ_user_head, R.id.tv_sex, R.id.tv_birthday, R.id.tv_height,
            R.id.tv_weight, R.id.tv_save_info})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.civ_user_head:  // 选择用户头像
                showAvatarPicker();
                break;
            case R.id.tv_sex:  // 选择用户性别
                showSexPicker();
                break;
            case R.id.tv_birthday:  // 选择用户生日
                showBirthdayPicker();
                break;
            case R.id.tv_height:  // 选择用户身高
                showHeightPicker();
                break;
            case R.id.tv_weight:  // 选择用户体重
                showWeightPicker();
                break;
            case R.id.tv_save_info:  // 保存用户信息并创建
                // Save waits only for a valid nick. getHeaders reads avatarKey when the request
                // builds its headers, so the avatar sent is whatever avatarKey holds then.
                if (!validateNick()) return;
                userInfoService.loadStringValue(activity);//保存用户信息
                break;
        }
    }

    /**
     * 验证昵称是否合法
     */
    private boolean validateNick() {
        // The trimmed nick is stored in the field, and the save headers and local user both use
        // it. A nick of only spaces is rejected.
        nick = retNick.getText().toString().trim();
        // 昵称校验
        if (TextUtils.isEmpty(nick)) {
            showLongToast(getString(R.string.error_nick_blank));
            return false;
        }
        return true;
    }

    /**
     * 显示头像选择弹框
     */
    private void showAvatarPicker() {
        if (avatarPopup == null) {
            avatarPopup = new PhotoPopup(activity);
            avatarPopup.setOnPhotoSelectListener(new PhotoPopup.OnPhotoSelectListener() {
                @Override
                public void onTakePhoto() {
                    BitmapUtils.takePhoto(activity);
                }

                @Override
                public void onPickFromGallery() {
                    BitmapUtils.choosePhoto(activity);
                }
            });
        }
        if (!avatarPopup.isShowing()) {
            avatarPopup.show();
        }
    }

    /**
     * 显示性别选择弹框
     */
    private void showSexPicker() {
        // The starting selection comes from sex only when the popup is first built. After that the
        // popup keeps its own state. Integer.parseInt needs sex to be numeric, e.g. "0" or "1".
        if (sexPopup == null) {
            sexPopup = new SexPickerPopup(activity);
            sexPopup.setTitle(getString(R.string.hint_sex));
            // 设置初始值
            if (!TextUtils.isEmpty(sex)) {
                sexPopup.setSelectedSex(Integer.parseInt(sex));
            }
            // 设置选择事件
            sexPopup.setOnSexSelectListener(new SexPickerPopup.OnSexSelectListener() {
                @Override
                public void onSexSelected(int position) {
                    // The picked position is stored as text, e.g. 1 becomes "1". Position 0 shows
                    // male and any other shows female.
                    sex = "" + position;
                    tvSex.setText(getString(position == 0 ? R.string.tv_male : R.string.tv_female));
                }
            });
        }
        if (!sexPopup.isShowing()) {
            sexPopup.show();
        }
    }

    /**
     * 显示生日选择弹框
     */
    private void showBirthdayPicker() {
        if (birthdayPopup == null) {
            birthdayPopup = new DatePopup(activity);
            birthdayPopup.setTitle(getString(R.string.hint_birthday));
            // 设置初始值
            if (!TextUtils.isEmpty(birthday)) {
                birthdayPopup.setDate(birthday);
            } else {
                birthdayPopup.setDate("1980-01-01");
            }
            // 设置选择事件
            birthdayPopup.setOnDateSelectListener(new DatePopup.OnDateSelectListener() {
                @Override
                public void onDateSelected(String year, String month, String day) {
                    // The date is joined with "-" from the pieces exactly as the popup gives them,
                    // with no extra padding.
                    birthday = year + "-" + month + "-" + day;
                    tvBirthday.setText(birthday);
                }
            });
        }
        if (!birthdayPopup.isShowing()) {
            birthdayPopup.show();
        }
    }

    /**
     * 显示身高选择弹框
     */
    private void showHeightPicker() {
        if (heightPopup == null) {
            heightPopup = new HeightPopup(activity);
            heightPopup.setTitle(getString(R.string.hint_height));
            // 设置初始值
            if (!TextUtils.isEmpty(height) && heightUnit != -1) {
                if (heightUnit == 0) {
                    heightPopup.setSelected(height.substring(0, height.indexOf(".")), "", "cm");
                } else {
                    // The inch total is split into padded feet and inches, e.g. "70.00" gives 70,
                    // then "05′" and "10″". The two-digit padding matches the substring(0, 2)
                    // parsing in the listener below.
                    int inch = Integer.parseInt(height.substring(0, height.indexOf(".")));
                    String inchPart1 = String.format(Locale.getDefault(), "%02d", inch / 12);
                    String inchPart2 = String.format(Locale.getDefault(), "%02d", inch % 12);
                    heightPopup.setSelected(inchPart1 + "′", inchPart2 + "″", "ft in");
                }
            }
            // 身高选择监听事件
            heightPopup.setOnHeightSelectListener(new HeightPopup.OnHeightSelectListener() {
                @Override
                public void onHeightSelected(String selectedHeight, String selectedInch, String unit) {
                    String heightStr;
                    // 身高单位为cm的情况
                    if ("cm".equals(unit)) {
                        // In cm, e.g. "175" becomes height "175.00", shown as "175.00cm", with
                        // heightUnit set to 0.
                        height = selectedHeight + ".00";
                        heightStr = height + unit;
                        heightUnit = 0;
                    }
                    // 身高单位为ft/in的情况
                    else {
                        // For ft/in, the first two characters of each picker string are parsed, so
                        // each must start with two digits. E.g. "05′" and "10″" give 12*5+10 = 70,
                        // height "70.00", shown as "5′10″", with heightUnit set to 1.
                        int ft = Integer.parseInt(selectedHeight.substring(0, 2));
                        int in = Integer.parseInt(selectedInch.substring(0, 2));
                        int inchNum = 12 * ft + in;
                        height = inchNum + ".00";
                        heightStr = Integer.parseInt(selectedHeight.substring(0, 2)) +
                                "′" + Integer.parseInt(selectedInch.substring(0, 2)) + "″";
                        heightUnit = 1;
                    }
                    tvHeight.setText(heightStr);
                }
            });
        }
        if (!heightPopup.isShowing()) {
            heightPopup.show();
        }
    }

    /**
     * 显示体重选择弹框
     */
    private void showWeightPicker() {
        if (weightPopup == null) {
            weightPopup = new WeightPickerPopup(activity);
            weightPopup.setTitle(getString(R.string.hint_weight));
            // 初始化值
            if (!TextUtils.isEmpty(weight) && weightUnit != -1) {
                // The picker is preselected with the integer part of weight, e.g. "65.00" gives
                // "65", plus the unit name.
                weightPopup.setSelected(weight.substring(0, weight.indexOf(".")),
                        weightUnit == 0 ? "kg" : "ibs");
            }
            // 设置选择事件
            weightPopup.setOnWeightSelectListener(new WeightPickerPopup.OnWeightSelectListener() {
                @Override
                public void onWeightSelected(String selectedWeight, String unit) {
                    // E.g. "65" with "kg" gives weight "65.00", shown as "65.00kg", unit 0. Any
                    // unit name without "k" gives unit 1.
                    weight = selectedWeight + ".00";
                    weightUnit = unit.contains("k") ? 0 : 1;
                    tvWeight.setText(String.format(Locale.getDefault(), "%s%s", weight, unit));
                }
            });
        }
        if (!weightPopup.isShowing()) {
            weightPopup.show();
        }
    }

    /**
     * 获取七牛上传Token的回调
     */
    private StringResponseCallback<UploadTokenBean> uploadCallback = new StringResponseCallback<UploadTokenBean>() {
        @Override
        public void onSuccess(UploadTokenBean uploadBean) {
            if (uploadBean == null) {
                return;
            }
            // 获取到上传Token
            String uploadToken = uploadBean.getToken();
            String fileName = uploadBean.getFilename();
            // 上传头像文件到七牛云
            uploadManager.put(avatarFile, fileName, uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info == null || !info.isOK()) {
                        Logger.error("Upload Fail");
                    } else {
                        avatarKey = key;
                    }
                    hideLoading();
                }
            }, null);
        }

        @Override
        public void onError(String errorMsg) {
            // A token error shows a toast and leaves avatarKey as it was.
            showToastResource(R.string.tip_load_fail);
        }
    };

    /**
     * 修改用户信息回调
     */
    private HeaderCallback<String> saveCallback = new HeaderCallback<String>() {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headerMaps = new HashMap<>();

            headerMaps.put("nick", nick);
            if (!TextUtils.isEmpty(sex)) {
                headerMaps.put("sex", sex);
            }
            if (!TextUtils.isEmpty(avatarKey)) {
                // The key is converted by CommonUtils.toAvatarParam before sending. The local copy
                // below instead joins the key onto a base address.
                headerMaps.put("avatar", CommonUtils.toAvatarParam(avatarKey));
            }
            if (!TextUtils.isEmpty(birthday)) {
                headerMaps.put("birthday", birthday);
            }
            if (!TextUtils.isEmpty(height)) {
                headerMaps.put("height", height);
                headerMaps.put("height_unit", heightUnit + "");
            }
            if (!TextUtils.isEmpty(weight)) {
                headerMaps.put("weight", weight);
                headerMaps.put("weight_unit", weightUnit + "");
            }

            return headerMaps;
        }

        @Override
        public void onSuccess(String uid) {
            updateLocalUser(uid);
        }

        @Override
        public void onError(String errorMsg) {
            showToastResource(R.string.error_edit_failed);
        }

        // Copies the same non-empty fields into the cached user, creating a new UserBean if none
        // is cached. This keeps the local user in line with what was just sent.
        public void updateLocalUser(String uid) {
            // 保存修改到本地用户信息
            UserBean user = UserState.getInstance().getUser();
            if (user == null) {
                user = new UserBean();
            }
            user.setNick(nick);
            if (!TextUtils.isEmpty(sex)) {
                user.setSex(sex);
            }
            if (!TextUtils.isEmpty(avatarKey)) {
                // The base address is read from the "mh.server" system property, with a built-in
                // default, and the key is appended to it.
                user.setAvatar(System.getProperty("mh.server", "http://cdn.example/") + avatarKey);
            }
            if (!TextUtils.isEmpty(birthday)) {
                user.setBirthday(birthday);
            }
            if (!TextUtils.isEmpty(height)) {
                user.setHeight(height);
                user.setHeight_unit(heightUnit);
            }
            if (!TextUtils.isEmpty(weight)) {
                user.setWeight(weight);
                user.setWeight_unit(weightUnit);
            }
            // 保存修改到本地用户信息
            UserState.getInstance().setUser(user);
            // 编辑成功的提示信息
            if (isEditUser) {
                showToastResource(R.string.tip_edit_user_success);
            }
            // 首次创建模式下创建成功后直接进入主页
            if (!isEditUser) {
                startActivity(new Intent(activity, MainActivity.class));
            }
            // 关闭当前页面
            activity.finish();
        }
    };
}
