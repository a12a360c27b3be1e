/*
 * Lets the user edit a birthday and a set of coded profile fields, then saves them. On the first
 * resume it reads the shared UserProfile, shows each code as a label looked up in the
 * AppConstant.Profile maps, and copies the codes into the temp fields. The pickers, the list
 * adapter, the save worker and the result handler all share those temp fields. A list pick splits
 * a "code_label" entry into a temp code and the row text. Save sends the temps to
 * AccountService.updateProfile on a pool thread; a main-thread Handler then writes them into
 * UserProfile when the result is 0.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppConstant;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.User;
import com.drarolia.android.entity.UserProfile;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.vo.UserProfileVO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Screen state has two layers: the TextViews show labels, and the temp* fields hold the matching
 * integer codes that are actually saved. Every picker must update both, or the screen and the
 * saved data drift apart.
 */
public class UserProfileEditActivity extends Activity {

    /**
     * Top bar views, looked up inside the top panel and filled by setTopData; the left one cancels
     * and the right one saves.
     */
    private TextView topTitle;
    private Button leftButton;
    private Button rightButton;

    /**
     * Shows the birthday as year-month-day with no zero padding, for example "1980-1-1".
     */
    private TextView birthday;
    private RelativeLayout birthdayLayout;
    /**
     * String seeds for the date picker, set only in setViewData. onDateSet does not touch them, so
     * they keep the values loaded from the profile (or the 1980-1-1 defaults).
     */
    private String month;
    private String day;
    private String year;
    /**
     * Pending birthday parts. They start as the raw profile values, which may be null, and
     * onDateSet replaces them with a month already shifted to the range 1 to 12.
     */
    private Integer tempYear;
    private Integer tempMonth;
    private Integer tempDay;

    private TextView gender;
    private RelativeLayout genderLayout;
    /**
     * Pending gender code. The gender picker writes it, adapter case 0 compares against it, and
     * save sends it.
     */
    private Integer tempGender;

    private TextView income;
    private RelativeLayout incomeLayout;
    /**
     * Pending income code, written by the income picker and read by adapter case 1 and by save.
     */
    private Integer tempIncome;

    private TextView province;
    private RelativeLayout provinceLayout;
    /**
     * Pending province code. Besides being saved, it selects which city map the city row opens, so
     * changing it also resets tempCity.
     */
    private Integer tempProvince;

    private TextView city;
    private RelativeLayout cityLayout;
    /**
     * Pending city code. It is meaningful only within the city map of tempProvince, and it is set
     * to -1 when that province has no city map.
     */
    private Integer tempCity;

    private TextView position;
    private RelativeLayout positionLayout;
    /**
     * Pending position code, read by adapter case 4 and by save.
     */
    private Integer tempPosition;

    private TextView profession;
    private RelativeLayout professionLayout;
    /**
     * Pending profession code, read by adapter case 5 and by save.
     */
    private Integer tempProfession;

    private TextView education;
    private RelativeLayout educationLayout;
    /**
     * Pending education code, read by adapter case 6 and by save.
     */
    private Integer tempEducation;

    private TextView marry;
    private RelativeLayout marryLayout;
    /**
     * Pending marital status code. It goes to setMarried on save and is compared in adapter case
     * 7.
     */
    private Integer tempMarry;

    private TextView haveChild;
    private RelativeLayout haveChildLayout;
    /**
     * Pending children code, compared in adapter case 8.
     */
    private Integer tempHaveChild;

    private TextView haveHouse;
    private RelativeLayout haveHouseLayout;
    /**
     * Pending house code, compared in adapter case 9.
     */
    private Integer tempHaveHouse;

    private TextView haveCar;
    private RelativeLayout haveCarLayout;
    /**
     * Pending car code, compared in adapter case 10.
     */
    private Integer tempHaveCar;

    private TextView havePet;
    private RelativeLayout havePetLayout;
    /**
     * Pending pet code, compared in adapter case 11.
     */
    private Integer tempHavePet;

    /**
     * One builder is shared by all list pickers. Each click calls setTitle and setAdapter again
     * before show, so the settings from the previous picker are overwritten rather than mixed in.
     */
    private AlertDialog.Builder builder;
    /**
     * Entries of the list dialog most recently opened. The click handler assigns it and the dialog
     * callback reads it by index, so the two must see the same list; reopening another picker
     * replaces it.
     */
    private List<String> list;

    /**
     * Shared worker pool from ThreadPoolHelper; the save request runs there, off the main thread.
     */
    private ExecutorService exeService;
    /**
     * Receives the save result code from the worker thread and handles it on the main thread.
     */
    private Handler handler;
    /**
     * Blocking progress shown while a save is in flight. It is created once and reused for every
     * save.
     */
    private ProgressDialog progressDialog;

    /**
     * Null until the first onResume. onResume uses it as the "already loaded" flag, so the screen
     * is filled from the profile only once per activity instance.
     */
    private UserProfile profile;

    /**
     * Views and listeners are set up once here. Data is filled on the first resume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setUpView, because every findViewById there resolves
        // against it.
        setContentView(R.layout.user_information_edit);
        // setUpView must run before setUpListener, since the listeners are attached to the layouts
        // it looks up.
        setUpView();
        setUpListener();
        // Records a page view whose path ends with the current user's id.
        Waiter.getGoogleAnalyticsTracker().trackPageView(
                "/android/accountDetailView/userId/" + User.getInstance().getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (profile == null) {
            setViewData();
            // Must run after setViewData, which assigns profile. Both run only on the first resume,
            // so pending picks are kept whenever the activity comes back to the foreground.
            setTempData();
        }
    }

    private void setUpView() {
        // The three top bar views are found inside the top panel view rather than on the whole
        // activity.
        View topView = findViewById(R.id.user_information_edite_top_panel);
        topTitle = (TextView) topView.findViewById(R.id.top_title);
        leftButton = (Button) topView.findViewById(R.id.top_button_left);
        rightButton = (Button) topView.findViewById(R.id.top_button_right);
        // Called here because it needs the three top bar views found just above.
        setTopData();
        birthday = (TextView) findViewById(R.id.user_information_birthday_et);
        gender = (TextView) findViewById(R.id.user_information_gender_et);
        income = (TextView) findViewById(R.id.user_information_income_et);
        province = (TextView) findViewById(R.id.user_information_province_et);
        city = (TextView) findViewById(R.id.user_information_city_et);
        position = (TextView) findViewById(R.id.user_information_position_et);
        profession = (TextView) findViewById(R.id.user_information_profession_et);
        education = (TextView) findViewById(R.id.user_information_education_et);
        marry = (TextView) findViewById(R.id.user_information_marry_et);
        haveChild = (TextView) findViewById(R.id.user_information_havechild_et);
        haveHouse = (TextView) findViewById(R.id.user_information_havehouse_et);
        haveCar = (TextView) findViewById(R.id.user_information_havecar_et);
        havePet = (TextView) findViewById(R.id.user_information_havepet_et);

        birthdayLayout = (RelativeLayout) findViewById(R.id.user_information_edit_birthday_layout);
        genderLayout = (RelativeLayout) findViewById(R.id.user_information_edit_gender_layout);
        incomeLayout = (RelativeLayout) findViewById(R.id.user_information_edit_income_layout);
        provinceLayout = (RelativeLayout) findViewById(R.id.user_information_edit_province_layout);
        cityLayout = (RelativeLayout) findViewById(R.id.user_information_edit_city_layout);
        positionLayout = (RelativeLayout) findViewById(R.id.user_information_edit_position_layout);
        professionLayout = (RelativeLayout) findViewById(R.id.user_information_edit_profession_layout);
        educationLayout = (RelativeLayout) findViewById(R.id.user_information_edit_education_layout);
        marryLayout = (RelativeLayout) findViewById(R.id.user_information_edit_marry_layout);
        haveChildLayout = (RelativeLayout) findViewById(R.id.user_information_edit_havechild_layout);
        haveHouseLayout = (RelativeLayout) findViewById(R.id.user_information_edit_havehouse_layout);
        haveCarLayout = (RelativeLayout) findViewById(R.id.user_information_edit_havecar_layout);
        havePetLayout = (RelativeLayout) findViewById(R.id.user_information_edit_havepet_layout);

        // A single builder created with this activity as context; the pickers reuse it, as noted
        // on the field.
        builder = new AlertDialog.Builder(this);

        exeService = ThreadPoolHelper.getInstance().getPool();

        // Created on the main thread, so handleMessage runs there and may touch views and start
        // activities.
        handler = new UserProfileHandler();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.loading);
        progressDialog.setMessage(getString(R.string.please_wait));
        // The dialog cannot be dismissed by the back key or by an outside touch. It stays up until
        // UserProfileHandler dismisses it when the result arrives.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Configures the top bar: the left button cancels editing, and the right button, labelled for
     * saving, triggers exeUpdateProfile through its listener.
     */
    private void setTopData() {
        topTitle.setText("个人信息编辑");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.cancel);
        leftButton.setBackgroundResource(R.drawable.btn_back_selector);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("保存");
        rightButton.setBackgroundResource(R.drawable.btn_orange_ss_selector);
    }

    /**
     * Fills every label from the UserProfile singleton and assigns profile, which onResume and
     * setTempData depend on. A code with no entry in its lookup map shows as an empty string
     * instead of failing.
     */
    private void setViewData() {
        profile = UserProfile.getInstance();

        Integer yearInt = profile.getBirthYear();
        Integer monthInt = profile.getBirthMonth();
        Integer dayInt = profile.getBirthDay();

        // A missing or non-positive part falls back to a default only for display and the date
        // dialog. For example, year null, month 0 and day 12 show "1980-1-12", while tempYear and
        // tempMonth keep their raw values.
        if (yearInt != null && yearInt > 0) {
            year = yearInt.toString();
        } else {
            year = "1980";
        }
        if (monthInt != null && monthInt > 0) {
            month = monthInt.toString();
        } else {
            month = "1";
        }
        if (dayInt != null && dayInt > 0) {
            day = dayInt.toString();
        } else {
            day = "1";
        }
        birthday.setText(new StringBuilder(String.valueOf(year)).append("-")
                .append(month).append("-").append(day).toString());

        // A null or unknown gender code returns null from the map lookup, which is replaced by an
        // empty label.
        String g = AppConstant.Profile.genders.get(profile.getGender());
        if (g == null) {
            g = "";
        }
        gender.setText(g);

        String in = AppConstant.Profile.incomes.get(profile.getIncome());
        if (in == null) {
            in = "";
        }
        income.setText(in);

        String pro = AppConstant.Profile.provinces.get(profile.getProvince());
        // The city label is written only when the province code resolves. Otherwise it keeps
        // whatever text the layout gave it.
        if (pro == null) {
            pro = "";
        } else {
            // City maps are nested per province: the outer key is the province code and the inner
            // key the city code. A city code is looked up only inside its own province's map.
            Map<Integer, String> cityMap = AppConstant.Profile.citys.get(profile.getProvince());
            String ci = null;
            if (cityMap != null) {
                ci = cityMap.get(profile.getCity());
            }
            if (ci == null) {
                ci = "";
            }
            city.setText(ci);
        }
        province.setText(pro);

        String pos = AppConstant.Profile.positions.get(profile.getPosition());
        if (pos == null) {
            pos = "";
        }
        position.setText(pos);

        String prof = AppConstant.Profile.professions.get(profile.getProfession());
        if (prof == null) {
            prof = "";
        }
        profession.setText(prof);

        String educ = AppConstant.Profile.educations.get(profile.getEducation());
        if (educ == null) {
            educ = "";
        }
        education.setText(educ);

        String mar = AppConstant.Profile.maritalStatus.get(profile.getMarried());
        if (mar == null) {
            mar = "";
        }
        marry.setText(mar);

        String child = AppConstant.Profile.haveChildren.get(profile.getHaveChildren());
        if (child == null) {
            child = "";
        }
        haveChild.setText(child);

        String house = AppConstant.Profile.haveHouse.get(profile.getHaveHouse());
        if (house == null) {
            house = "";
        }
        haveHouse.setText(house);

        String car = AppConstant.Profile.haveCar.get(profile.getHaveCar());
        if (car == null) {
            car = "";
        }
        haveCar.setText(car);

        String pet = AppConstant.Profile.havePet.get(profile.getHavePet());
        if (pet == null) {
            pet = "";
        }
        havePet.setText(pet);
    }

    /**
     * Copies the raw profile codes into the pending fields, nulls included. Unlike setViewData, it
     * applies no defaults, so an unset birth year stays null here even though the label shows
     * 1980.
     */
    private void setTempData() {
        tempYear = profile.getBirthYear();
        tempMonth = profile.getBirthMonth();
        tempDay = profile.getBirthDay();
        tempGender = profile.getGender();
        tempIncome = profile.getIncome();
        tempProvince = profile.getProvince();
        tempCity = profile.getCity();
        tempPosition = profile.getPosition();
        tempProfession = profile.getProfession();
        tempEducation = profile.getEducation();
        tempMarry = profile.getMarried();
        tempHaveChild = profile.getHaveChildren();
        tempHaveHouse = profile.getHaveHouse();
        tempHaveCar = profile.getHaveCar();
        tempHavePet = profile.getHavePet();
    }

    /**
     * Starts a save: it shows the blocking progress and queues the request on the pool. The
     * outcome arrives later in UserProfileHandler, which both dismisses the progress and applies
     * the result.
     */
    private void exeUpdateProfile() {
        progressDialog.show();
        // The Thread object is only used as a Runnable here; the pool calls its run method on one
        // of its own threads.
        exeService.submit(new Thread() {

            @Override
            public void run() {
                // The temp fields are read on the worker thread when run starts. Picks made on the
                // screen before that moment are included.
                UserProfileVO upVO = new UserProfileVO();
                upVO.setBirthYear(tempYear);
                upVO.setBirthMonth(tempMonth);
                upVO.setBirthDay(tempDay);
                upVO.setGender(tempGender);
                upVO.setIncome(tempIncome);
                upVO.setProvince(tempProvince);
                upVO.setCity(tempCity);
                upVO.setPosition(tempPosition);
                upVO.setProfession(tempProfession);
                upVO.setEducation(tempEducation);
                upVO.setMarried(tempMarry);
                upVO.setHaveChildren(tempHaveChild);
                upVO.setHaveHouse(tempHaveHouse);
                upVO.setHaveCar(tempHaveCar);
                upVO.setHavePet(tempHavePet);

                AccountService accountService = AccountService.getInstance();
                // The returned int is passed along unchanged. UserProfileHandler treats 0 as
                // success and any other value as an error.
                int result = accountService.updateProfile(upVO, getApplicationContext(),
                        getApplication());

                // The message is obtained from the handler so it is delivered to the main thread,
                // with the result code carried in what.
                Message msg = handler.obtainMessage();
                msg.what = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Wires the top buttons and every field row. Each list row builds its entries from one
     * AppConstant.Profile map and passes a fixed editType, 0 to 11, that tells the adapter which
     * temp field marks the current choice.
     */
    private void setUpListener() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the pending values behind. UserProfile is untouched, so the
                // profile screen shows the last saved data.
                Intent intent = new Intent(UserProfileEditActivity.this, UserProfileActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so Back from the profile screen does not come
                // back to the abandoned edits.
                UserProfileEditActivity.this.finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save sends whatever the temp fields hold, even if nothing was changed.
                exeUpdateProfile();
            }
        });
        birthdayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Managed dialog id 0. The first call builds the date dialog in onCreateDialog,
                // and later calls reuse that same dialog instance.
                showDialog(0);
            }
        });

        // Gender picker, using editType 0.
        genderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.genders;
                // Builds the entries from the map. The callback below treats each entry as
                // "code_label", splitting on "_".
                list = Waiter.buildNeedList(map);
                ListAdapter adapter = new ProfileEditAdapter(
                        UserProfileEditActivity.this, list, 0);
                // Reconfigures the shared builder with this picker's title and adapter before
                // showing it.
                builder.setTitle("选择性别").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row index. Any failure inside, such as an
                                // index or number parse error, is turned into an error toast
                                // instead of a crash. For example, the entry "2_x" sets tempGender
                                // to 2 and the label to "x".
                                if (which >= 0 && list != null && list.size() >= which - 1) {
                                    try {
                                        String str = list.get(which);
                                        if (str != null) {
                                            String[] sA = str.split("_");
                                            tempGender = new Integer(sA[0]);
                                            gender.setText(sA[1]);
                                        }
                                    } catch (Exception e) {
                                        // On failure neither the temp code nor the label changes,
                                        // so the two stay consistent.
                                        Toast.makeText(UserProfileEditActivity.this,
                                                getString(R.string.error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        });
                builder.show();
            }
        });

        // Income picker, editType 1. It works the same way as gender but writes tempIncome and the
        // income label.
        incomeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.incomes;
                list = Waiter.buildNeedList(map);
                ListAdapter adapter = new ProfileEditAdapter(
                        UserProfileEditActivity.this, list, 1);
                builder.setTitle("选择收入").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0 && list != null && list.size() >= which - 1) {
                                    try {
                                        String str = list.get(which);
                                        if (str != null) {
                                            String[] sA = str.split("_");
                                            tempIncome = new Integer(sA[0]);
                                            income.setText(sA[1]);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserProfileEditActivity.this,
                                                getString(R.string.error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        });
                builder.show();
            }
        });

        // Province picker, editType 2. A pick also resets the city, because the old city code
        // belongs to the previous province's map.
        provinceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.provinces;
                list = Waiter.buildNeedList(map);
                ListAdapter adapter = new ProfileEditAdapter(
                        UserProfileEditActivity.this, list, 2);
                builder.setTitle("选择所在省份").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0 && list != null && list.size() > which) {
                                    try {
                                        String str = list.get(which);
                                        if (str != null) {
                                            String[] sA = str.split("_");
                                            tempProvince = new Integer(sA[0]);
                                            province.setText(sA[1]);
                                            
                                            // If the new province has cities, the city becomes key
                                            // 0 of its map and the label shows that entry.
                                            // Otherwise the city becomes -1 with an empty label,
                                            // which makes the city row refuse to open until
                                            // another province is chosen.
                                            Map<Integer, String> cityMap = AppConstant.Profile.citys
                                                    .get(tempProvince);
                                            if (cityMap != null) {
                                                tempCity = 0;
                                                city.setText(cityMap.get(0));
                                            } else {
                                                tempCity = -1;
                                                city.setText("");
                                            }
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserProfileEditActivity.this,
                                                getString(R.string.error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        }).show();
            }
        });

        // City picker, editType 3. Its entries depend on tempProvince, so it uses the pending
        // province rather than the saved one.
        cityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.citys.get(tempProvince);
                // With no city map for the pending province, including a null or unknown code, the
                // user is asked to choose a province first and no dialog opens.
                if (map == null) {
                    Toast.makeText(UserProfileEditActivity.this,
                            getString(R.string.choose_province_first), Toast.LENGTH_SHORT).show();
                } else {
                    list = Waiter.buildNeedList(map);
                    ListAdapter adapter = new ProfileEditAdapter(UserProfileEditActivity.this,
                            list, 3);
                    builder.setTitle("选择所在城市").setAdapter(adapter,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which >= 0 && list != null && list.size() > which) {
                                        try {
                                            String str = list.get(which);
                                            if (str != null) {
                                                String[] sA = str.split("_");
                                                tempCity = new Integer(sA[0]);
                                                city.setText(sA[1]);
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(UserProfileEditActivity.this,
                                                    getString(R.string.error), Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }
                            }).show();
                }
            }
        });

        // Position picker, editType 4, writing tempPosition and the position label.
        positionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.positions;
                list = Waiter.buildNeedList(map);
                ListAdapter adapter = new ProfileEditAdapter(
                        UserProfileEditActivity.this, list, 4);
                builder.setTitle("选择职位").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0 && list != null && list.size() >= which - 1) {
                                    try {
                                        String str = list.get(which);
                                        if (str != null) {
                                            String[] sA = str.split("_");
                                            tempPosition = new Integer(sA[0]);
                                            position.setText(sA[1]);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserProfileEditActivity.this,
                                                getString(R.string.error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        }).show();
            }
        });

        // Profession picker, editType 5, writing tempProfession.
        professionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.professions;
                list = Waiter.buildNeedList(map);
                ListAdapter adapter = new ProfileEditAdapter(
                        UserProfileEditActivity.this, list, 5);
                builder.setTitle("选择职业").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0 && list != null && list.size() >= which - 1) {
                                    try {
                                        String str = list.get(which);
                                        if (str != null) {
                                            String[] sA = str.split("_");
                                            tempProfession = new Integer(sA[0]);
                                            profession.setText(sA[1]);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserProfileEditActivity.this,
                                                getString(R.string.error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        }).show();
            }
        });

        // Education picker, editType 6, writing tempEducation.
        educationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.educations;
                list = Waiter.buildNeedList(map);
                ListAdapter adapter = new ProfileEditAdapter(
                        UserProfileEditActivity.this, list, 6);
                builder.setTitle("选择教育程度").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0 && list != null && list.size() >= which - 1) {
                                    try {
                                        String str = list.get(which);
                                        if (str != null) {
                                            String[] sA = str.split("_");
                                            tempEducation = new Integer(sA[0]);
                                            education.setText(sA[1]);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserProfileEditActivity.this,
                                                getString(R.string.error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        }).show();
            }
        });

        // Marital status picker, editType 7, writing tempMarry.
        marryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.maritalStatus;
                list = Waiter.buildNeedList(map);
                ListAdapter adapter = new ProfileEditAdapter(
                        UserProfileEditActivity.this, list, 7);
                builder.setTitle("选择婚姻状况").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0 && list != null && list.size() >= which - 1) {
                                    try {
                                        String str = list.get(which);
                                        if (str != null) {
                                            String[] sA = str.split("_");
                                            tempMarry = new Integer(sA[0]);
                                            marry.setText(sA[1]);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserProfileEditActivity.this,
                                                getString(R.string.error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        }).show();
            }
        });

        // Children picker, editType 8, writing tempHaveChild.
        haveChildLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.haveChildren;
                list = Waiter.buildNeedList(map);
                ListAdapter adapter = new ProfileEditAdapter(
                        UserProfileEditActivity.this, list, 8);
                builder.setTitle("是否有子女").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0 && list != null && list.size() >= which - 1) {
                                    try {
                                        String str = list.get(which);
                                        if (str != null) {
                                            String[] sA = str.split("_");
                                            tempHaveChild = new Integer(sA[0]);
                                            haveChild.setText(sA[1]);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserProfileEditActivity.this,
                                                getString(R.string.error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        }).show();
            }
        });

        // House picker, editType 9, writing tempHaveHouse.
        haveHouseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.haveHouse;
                list = Waiter.buildNeedList(map);
                ListAdapter adapter = new ProfileEditAdapter(
                        UserProfileEditActivity.this, list, 9);
                builder.setTitle("是否有房产").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0 && list != null && list.size() >= which - 1) {
                                    try {
                                        String str = list.get(which);
                                        if (str != null) {
                                            String[] sA = str.split("_");
                                            tempHaveHouse = new Integer(sA[0]);
                                            haveHouse.setText(sA[1]);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserProfileEditActivity.this,
                                                getString(R.string.error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        }).show();
            }
        });

        // Car picker, editType 10, writing tempHaveCar.
        haveCarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.haveCar;
                list = Waiter.buildNeedList(map);
                ListAdapter adapter = new ProfileEditAdapter(
                        UserProfileEditActivity.this, list, 10);
                builder.setTitle("是否有汽车").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0 && list != null && list.size() >= which - 1) {
                                    try {
                                        String str = list.get(which);
                                        if (str != null) {
                                            String[] sA = str.split("_");
                                            tempHaveCar = new Integer(sA[0]);
                                            haveCar.setText(sA[1]);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserProfileEditActivity.this,
                                                getString(R.string.error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        }).show();
            }
        });

        // Pet picker, editType 11, writing tempHavePet.
        havePetLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<Integer, String> map = AppConstant.Profile.havePet;
                list = Waiter.buildNeedList(map);
                ListAdapter adapter = new ProfileEditAdapter(
                        UserProfileEditActivity.this, list, 11);
                builder.setTitle("是否有宠物").setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0 && list != null && list.size() >= which - 1) {
                                    try {
                                        String str = list.get(which);
                                        if (str != null) {
                                            String[] sA = str.split("_");
                                            tempHavePet = new Integer(sA[0]);
                                            havePet.setText(sA[1]);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserProfileEditActivity.this,
                                                getString(R.string.error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Builds the managed date dialog for id 0. Because the Activity caches it after the first
     * call, the year, month and day strings only matter the first time. Later openings show the
     * picker's own last state. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                int showYear = new Integer(year);
                // DatePickerDialog uses zero-based months, so the stored 1-based month is shifted
                // down. For example, "3" opens the picker on index 2, which is March.
                int showMonth = new Integer(month) - 1;
                int showDay = new Integer(day);
                dialog = new DatePickerDialog(this, dateSetListener, showYear, showMonth, showDay);
                ((DatePickerDialog) dialog).setTitle("选择年龄");
                break;
        }
        return dialog;
    }

    /**
     * Date callback shared by the managed dialog. It writes only the pending birthday and the
     * label, never the seed strings.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        // params：dp是由dialog里的DatePicker，year是点击确定后DatePicker的year值，month与dayOfMonth同理
        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
            tempYear = year;
            // Converts the picker's zero-based month back to 1-based. For example, picking 1990,
            // index 2, day 15 stores 1990, 3, 15 and shows "1990-3-15".
            tempMonth = month + 1;
            tempDay = dayOfMonth;
            birthday.setText(new StringBuilder(String.valueOf(tempYear)).append("-")
                    .append(tempMonth).append("-").append(tempDay).toString());
        }
    };

    /**
     * List adapter for the pickers. It shows the label part of each "code_label" entry and greys
     * the row whose code equals the pending value chosen by editType.
     */
    class ProfileEditAdapter extends BaseAdapter {

        /**
         * The same list object the activity's list field holds when the dialog is built, so the
         * dialog's row indexes match the callback's list.get(which).
         */
        public List<String> list;
        private LayoutInflater inflater;
        private Context context;
        /**
         * Selects which temp field marks the current row: 0 gender, 1 income, 2 province, 3 city,
         * 4 position, 5 profession, 6 education, 7 marry, 8 child, 9 house, 10 car, 11 pet. Other
         * values grey nothing.
         */
        private Integer editType = -1;
        /**
         * Holder of the row being bound in the current getView call. It is reassigned on every
         * call, so it carries no state between rows.
         */
        ItemViewClass itemView;

        public ProfileEditAdapter(Context context, List<String> list, Integer editType) {
            this.list = list;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.editType = editType;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows rather than an exception.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null or empty list, and otherwise the raw "code_label" entry at
            // that position.
            return list == null || list.size() <= 0 || list.size() < position - 1 ? null : list
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the id, since entries have no separate key here.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            String tempData;
            String[] tempA;

            try {
                // For a null list, an out-of-range position or a null entry, nothing is bound, and
                // the incoming view is returned as it came, possibly null.
                if (list != null && list.size() > 0 && list.size() > position) {
                    tempData = list.get(position);
                    if (tempData != null) {
                        // tempA[0] is the code and tempA[1] the label. An entry without "_" makes
                        // tempA[1] throw, which the catch below absorbs.
                        tempA = tempData.split("_");
                        // A new view gets a holder stored as its tag, so later reuse skips the
                        // findViewById lookups.
                        if (view == null) {
                            view = inflater.inflate(R.layout.profile_edit_item, null);

                            itemView = new ItemViewClass();
                            itemView.layout = (LinearLayout) view
                                    .findViewById(R.id.profile_edit_item_layout);
                            itemView.showText = (TextView) view
                                    .findViewById(R.id.profile_edit_item_tv);

                            view.setTag(itemView);
                        } else {
                            itemView = (ItemViewClass) view.getTag();
                        }
                        // Resets the normal background first, because a recycled view may still
                        // carry the grey highlight from the row it showed before.
                        itemView.layout.setBackgroundResource(R.drawable.item_background_selector);

                        // The label is set before the comparison, so a failure in the switch still
                        // leaves the row readable.
                        itemView.showText.setText(tempA[1]);
                        // Only the temp field matching editType is compared. Its value is read at
                        // bind time, so it reflects picks made before this dialog opened.
                        switch (this.editType) {
                            case 0:
                                Integer userGender = tempGender;
                                Integer thisGender = new Integer(tempA[0]);
                                // Compares the primitive values; comparing the Integer objects
                                // with == would test identity, not equality. If the temp value is
                                // null, intValue throws and the row is shown without any
                                // highlight.
                                if (thisGender.intValue() == userGender.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                            case 1:
                                Integer uIncome = tempIncome;
                                Integer thisIncome = new Integer(tempA[0]);
                                if (uIncome.intValue() == thisIncome.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                            // Province codes compare against tempProvince, the same value the
                            // province callback updates.
                            case 2:
                                Integer uProvince = tempProvince;
                                Integer tProvince = new Integer(tempA[0]);
                                if (uProvince.intValue() == tProvince.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                            // City rows compare against tempCity, which the province picker may
                            // have reset to key 0 or to -1.
                            case 3:
                                Integer uCity = tempCity;
                                Integer tCity = new Integer(tempA[0]);
                                if (uCity.intValue() == tCity.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                            case 4:
                                Integer uPosition = tempPosition;
                                Integer tPosition = new Integer(tempA[0]);
                                if (uPosition.intValue() == tPosition.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                            case 5:
                                Integer uProfession = tempProfession;
                                Integer tProfession = new Integer(tempA[0]);
                                if (uProfession.intValue() == tProfession.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                            case 6:
                                Integer uEducation = tempEducation;
                                Integer tEducation = new Integer(tempA[0]);
                                if (uEducation.intValue() == tEducation.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                            case 7:
                                Integer uMarry = tempMarry;
                                Integer tMarry = new Integer(tempA[0]);
                                if (uMarry.intValue() == tMarry.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                            case 8:
                                Integer uChild = tempHaveChild;
                                Integer tChild = new Integer(tempA[0]);
                                if (uChild.intValue() == tChild.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                            case 9:
                                Integer uHouse = tempHaveHouse;
                                Integer tHouse = new Integer(tempA[0]);
                                if (uHouse.intValue() == tHouse.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                            case 10:
                                Integer uCar = tempHaveCar;
                                Integer tCar = new Integer(tempA[0]);
                                if (uCar.intValue() == tCar.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                            case 11:
                                Integer uPet = tempHavePet;
                                Integer tPet = new Integer(tempA[0]);
                                if (uPet.intValue() == tPet.intValue()) {
                                    itemView.layout
                                            .setBackgroundResource(R.drawable.item_background_selector_grey);
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions during binding are printed, not rethrown, so one bad entry does not
                // break the whole dialog.
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Per-row holder kept in the view tag: the row container that gets the background and the text
     * that shows the label.
     */
    class ItemViewClass {
        LinearLayout layout;
        TextView showText;
    };

    /**
     * Finishes a save on the main thread. It always dismisses the progress first (unless the
     * screen is finishing), then applies the result.
     */
    class UserProfileHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                // The dismiss is skipped once the activity is finishing, so no dialog is dismissed
                // on a screen that is being torn down.
                if (UserProfileEditActivity.this != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
            }
            int result = msg.what;

            // Success is result code 0. The pending values are copied into the UserProfile
            // singleton only then, so a failed save leaves the shared profile as it was.
            if (result == 0) {
                // Writing into the shared singleton is what lets UserProfileActivity and the next
                // edit session see the new values without reloading.
                UserProfile up = UserProfile.getInstance();
                up.setBirthYear(tempYear);
                up.setBirthMonth(tempMonth);
                up.setBirthDay(tempDay);
                up.setGender(tempGender);
                up.setIncome(tempIncome);
                up.setProvince(tempProvince);
                up.setCity(tempCity);
                up.setPosition(tempPosition);
                up.setProfession(tempProfession);
                up.setEducation(tempEducation);
                up.setMarried(tempMarry);
                up.setHaveChildren(tempHaveChild);
                up.setHaveHouse(tempHaveHouse);
                up.setHaveCar(tempHaveCar);
                up.setHavePet(tempHavePet);

                // Opens the profile screen and finishes this one, the same exit path the cancel
                // button uses.
                Intent intent = new Intent(UserProfileEditActivity.this,
                        UserProfileActivity.class);
                startActivity(intent);
                UserProfileEditActivity.this.finish();
            } else {
                // On failure the screen stays open with its pending values intact, so the user can
                // press save again.
                Toast.makeText(UserProfileEditActivity.this, getString(R.string.error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
