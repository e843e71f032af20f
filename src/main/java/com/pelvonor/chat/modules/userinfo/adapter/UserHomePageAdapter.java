/*
 * Renders a user's profile page as a RecyclerView list built from UserHomePageItem entries. Each
 * entry's type becomes the view type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder hands the holder to a setup method chosen by its class. That method fills the
 * views from the entry's user, photos, videos, gifts or tags. The item list, the profile user from
 * setUserInfo and the click listener are shared across all binds, and clicks either call that
 * listener or start activities and dialogs directly. The public update methods edit the user of
 * the entry at position 0 and redraw only that row, so the list must keep its user info entry
 * first.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.UserInfoCommonTitleLayout;
import com.pelvonor.chat.customview.drawable.AppDrawableBuilder;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.gift.adapter.GiftWallAdapter;
import com.pelvonor.chat.modules.homepage.UserDynamicListActivity;
import com.pelvonor.chat.modules.homepage.widget.SetRemarksDialog;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.modules.userinfo.model.UserHomePageItem;
import com.pelvonor.chat.modules.userinfo.model.UserTag;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class UserHomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type constants. getItemViewType returns each item's own type, so UserHomePageItem types
     * must use these values for onCreateViewHolder to find a matching case.
     */
    public final static int TYPE_ITEM_HEADER_PICTURE = 1;
    public final static int TYPE_ITEM_USER_INFO = 2;
    public final static int TYPE_ITEM_COMMON_TITLE = 4;
    public final static int TYPE_ITEM_SECRET_PHOTO = 5;
    public final static int TYPE_ITEM_SECRET_VIDEO = 6;
    public final static int TYPE_ITEM_QUESTION = 16;
    public final static int TYPE_ITEM_GIFTS = 17;
    public final static int TYPE_ITEM_EMPTY = 18;
    public final static int TYPE_ITEM_INTERESTS = 19;

    public final static int TYPE_ITEM_PUBLIC_PHOTO = 20;
    public final static int TYPE_ITEM_PUBLIC_VIDEO = 21;
    public final static int TYPE_ITEM_AUTH = 22;
    public final static int TYPE_ITEM_BASE_INFO = 23;
    public final static int TYPE_ITEM_NEW_DYNAMIC = 24;
    public final static int TYPE_ITEM_SIGN = 25;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list passed to the constructor is kept by reference. refresh clears and refills this
     * same list, so the caller's list changes with it.
     */
    private List<UserHomePageItem> mData;
    private FrameLayout.LayoutParams mHeaderLayoutParams;
    /**
     * Profile user read by the sign row and by the common title click. It is null until
     * setUserInfo runs, and that method never leaves it null.
     */
    public User mUserInfo;
    private GiftWallAdapter mGiftAdapter;
    private QuestionAdapter mQuestionAdapter;
    private HeaderPictureAdapter mHeaderPictureAdapter;
    /**
     * Receives add-photo, add-video and follow clicks. Every call site checks it for null, so rows
     * still bind and tap without a listener.
     */
    private OnItemClickListener mListener;

    /**
     * Public flag, raised again by updateFollowStatus just before row 0 is redrawn.
     */
    public boolean refreshBanner=true;

    /**
     * Takes the context used for inflation and the item list, which is stored without copying.
     */
    public UserHomePageAdapter(Context context, List<UserHomePageItem> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        int screenWidth = OtherUtils.getScreenWidth(mContext);
        // On a 1080-pixel-wide screen this gives MATCH_PARENT width and a 1080-pixel height, a
        // square area as tall as the screen is wide.
        mHeaderLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth);
    }

    /**
     * Stores the profile user and substitutes an empty User for null, so reads of mUserInfo after
     * this call find an object.
     */
    public void setUserInfo(User info) {
        mUserInfo = info;
        if (mUserInfo == null) {
            mUserInfo = new User();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the whole content in place and redraws every row. The items are copied into the
     * existing list rather than swapping the list reference.
     */
    public void refresh(List<UserHomePageItem> data) {

        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Writes the follow state into the user of item 0 and redraws that row. Item 0 must be the
     * user info entry with a non-null user, and on an empty list get(0) throws.
     */
    public void refreshFavButton(int isFav) {
       mData.get(0).getUser().setIs_fav(isFav);
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_ITEM_USER_INFO:
                viewHolder = new UserInfoViewHolder(mInflater.inflate(R.layout.user_home_page_info_adapter_item, parent, false));
                break;
            case TYPE_ITEM_COMMON_TITLE:
                viewHolder = new CommonTitleViewHolder(mInflater.inflate(R.layout.user_home_page_common_title_item, parent, false));
                break;
            case TYPE_ITEM_SECRET_PHOTO:
                viewHolder = new SecretPhotoViewHolder(mInflater.inflate(R.layout.user_home_page_secret_photo_item, parent, false));
                break;
            case TYPE_ITEM_SECRET_VIDEO:
                // Secret videos reuse the secret photo layout. SecretVideoViewHolder inherits the
                // four slot lookups and only changes which list bindData reads.
                viewHolder = new SecretVideoViewHolder(mInflater.inflate(R.layout.user_home_page_secret_photo_item, parent, false));
                break;
            case TYPE_ITEM_GIFTS:
                viewHolder = new GiftViewHolder(mInflater.inflate(R.layout.user_home_page_gift_item, parent, false));
                break;
            case TYPE_ITEM_EMPTY:
                viewHolder = new EmptyHolder(mInflater.inflate(R.layout.user_home_page_empty, parent, false));
                break;
            case TYPE_ITEM_INTERESTS:
                viewHolder = new TagsViewHolder(mInflater.inflate(R.layout.user_home_page_interest_item, parent, false));
                break;
            case TYPE_ITEM_PUBLIC_PHOTO:
                viewHolder = new PublicPhotoViewHolder(mInflater.inflate(R.layout.user_home_page_public_photo_item, parent, false));
                break;
            case TYPE_ITEM_PUBLIC_VIDEO:
                viewHolder = new PublicVideoViewHolder(mInflater.inflate(R.layout.user_home_page_public_video_item, parent, false));
                break;
            case TYPE_ITEM_AUTH:
                viewHolder = new AuthViewHolder(mInflater.inflate(R.layout.user_home_page_auth, parent, false));
                break;
            case TYPE_ITEM_BASE_INFO:
                viewHolder = new BaseInfoViewHolder(mInflater.inflate(R.layout.user_home_page_baseinfo, parent, false));
                break;
            case TYPE_ITEM_NEW_DYNAMIC:
                viewHolder = new NewDynamicViewHolder(mInflater.inflate(R.layout.user_home_page_dynamic, parent, false));
                break;
            case TYPE_ITEM_SIGN:
                viewHolder = new MySignViewHolder(mInflater.inflate(R.layout.user_home_page_sign, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserHomePageItem item = mData.get(position);
        if (holder instanceof UserInfoViewHolder) {
            setupUserInfo((UserInfoViewHolder) holder, item);
        } else if (holder instanceof CommonTitleViewHolder) {
            setupCommonTitle((CommonTitleViewHolder) holder, item);
        } else if (holder instanceof SecretVideoViewHolder) {
            setupSecretVideo((SecretVideoViewHolder) holder, item);
        } else if (holder instanceof SecretPhotoViewHolder) {
            setupSecretPhoto((SecretPhotoViewHolder) holder, item);
        } else if (holder instanceof GiftViewHolder) {
            setupGift((GiftViewHolder) holder, item);
        } else if (holder instanceof TagsViewHolder) {
            setupInterestHolder((TagsViewHolder) holder, item);
        } else if (holder instanceof PublicPhotoViewHolder) {
            setupPublicPhoto((PublicPhotoViewHolder) holder, item);
        } else if (holder instanceof PublicVideoViewHolder) {
            setupPublicVideo((PublicVideoViewHolder) holder, item);
        } else if (holder instanceof AuthViewHolder) {
            setupAuthHolder((AuthViewHolder) holder, item);
        } else if (holder instanceof BaseInfoViewHolder) {
            setupBaseInfoHolder((BaseInfoViewHolder) holder, item);
        }else if (holder instanceof NewDynamicViewHolder) {
            setupDynamicHolder((NewDynamicViewHolder) holder, item);
        } else if (holder instanceof MySignViewHolder) {
            setupSignHolder((MySignViewHolder) holder);
        }
    }

    /**
     * When mUserInfo is null, the text view is left as it was.
     */
    private void setupSignHolder(MySignViewHolder holder) {
        if(mUserInfo!=null) {
            holder.tvSign.setText(mUserInfo.getSign());
        }
    }

    /**
     * Hands the user's recent dynamic list and uid to the row's nested adapter, then shows either
     * the list or the add view.
     */
    private void setupDynamicHolder(NewDynamicViewHolder holder, UserHomePageItem item) {
        holder.adapter.refresh(item.getUser().getNew_dynamic_list(), String.valueOf(item.getUser().getUid()));
        // An empty list shows the add view in place of the horizontal list. The list itself must
        // be non-null, because size() is called on it.
        if (item.getUser().getNew_dynamic_list().size() == 0) {
            holder.rvDynamic.setVisibility(View.GONE);
            holder.viewAdd.setVisibility(View.VISIBLE);
        } else {
            holder.rvDynamic.setVisibility(View.VISIBLE);
            holder.viewAdd.setVisibility(View.GONE);
        }

        // Tapping the row opens the dynamic list for this item's user, not for mUserInfo.
        holder.itemView.setOnClickListener(v -> {
            UserDynamicListActivity.start(v.getContext(), String.valueOf(item.getUser().getUid()));
        });
        // Returning false consumes nothing, so touches on the nested list keep their normal
        // scrolling and click handling.
        holder.rvDynamic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The nested list gets the same action as the row, so tapping it also opens the user's
        // dynamic list.
        holder.rvDynamic.setOnClickListener(v -> {
            UserDynamicListActivity.start(v.getContext(), String.valueOf(item.getUser().getUid()));
        });
    }

    /**
     * Builds the text chips for the flexbox row in a fixed order: gender and age always, then
     * mate, height and city only when non-empty. For gender 2, age 25, empty mate and height, and
     * a set city, the list holds two entries: the gender-age string and the prefixed city.
     */
    private void setupBaseInfoHolder(BaseInfoViewHolder holder, UserHomePageItem item) {
        User user = item.getUser();
        ArrayList<String> strings= new ArrayList<>();
        // Gender 2 picks the first literal and any other value picks the second, so an unset
        // gender shows the second. The age follows after two spaces.
        strings.add((user.getGender() == 2 ? "女" : "男") + "  " + user.getAge() + "岁");
        // getUser_detail() is dereferenced for both mate and height, so the user must carry a
        // detail object.
        if (!TextUtils.isEmpty(user.getUser_detail().getMate())) {
            strings.add( user.getUser_detail().getMate());
        }
        if (!TextUtils.isEmpty(user.getUser_detail().getHeight())) {
            strings.add( user.getUser_detail().getHeight());
        }
        if (!TextUtils.isEmpty(user.getCity())) {
            strings.add("所在地：" + user.getCity());
        }
        holder.adapter.refresh(strings);
    }

    /**
     * Fills three independent rows, each choosing its icon and string from one test: is_auth above
     * zero, real_person_state equal to 1, and a non-empty phone. A real_person_state of 2, for
     * example, shows the unverified face icon and text.
     */
    private void setupAuthHolder(AuthViewHolder holder, UserHomePageItem item) {
        final User user= item.getUser();
        holder.ivAuthName.setImageResource(user.getIs_auth() > 0 ? R.drawable.ic_hp_auth_name : R.drawable.ic_hp_auth_no_name);
        holder.tvAuthName.setText(user.getIs_auth() > 0 ? R.string.has_auth_name : R.string.no_auth_name);

        holder.ivAuthFace.setImageResource(user.getReal_person_state() == 1 ? R.drawable.ic_hp_auth_face : R.drawable.ic_hp_auth_no_face);
        holder.tvAuthFace.setText(user.getReal_person_state() == 1 ? R.string.has_auth_face : R.string.no_auth_face);

        holder.ivAuthPhone.setImageResource(!TextUtils.isEmpty(user.getPhone()) ? R.drawable.ic_hp_auth_phone : R.drawable.ic_hp_auth_no_phone);
        holder.tvAuthPhone.setText(!TextUtils.isEmpty(user.getPhone()) ? R.string.has_auth_phone : R.string.no_auth_phone);

    }

    private void setupInterestHolder(TagsViewHolder holder, UserHomePageItem item) {
        // The cast requires getInterests() to return an actual ArrayList. Any other List
        // implementation throws ClassCastException at bind time.
        holder.adapter.refresh((ArrayList<UserTag>) item.getInterests());
    }

    private void setupGift(GiftViewHolder holder, UserHomePageItem item) {
        // A GiftWallAdapter is built from the gifts of the bound gift item on every bind, so
        // later binds with different gifts replace its data.
        mGiftAdapter = new GiftWallAdapter(mContext, item.getGifts());
        // The 4-column grid is attached only once per holder. The adapter is set on every bind.
        if(holder.recyclerView.getLayoutManager()==null) {
            holder.recyclerView.setLayoutManager(new GridLayoutManager(holder.recyclerView.getContext(), 4));
        }
        holder.recyclerView.setAdapter(mGiftAdapter);
    }

    /**
     * bindData sets the cover, the duration and the cover click. The add view is wired here and
     * goes to onAddAuthVideoClick.
     */
    private void setupPublicVideo(PublicVideoViewHolder holder, UserHomePageItem item) {
        holder.bindData(item, mListener);
        holder.viewAdd.setOnClickListener(v -> {
            if(mListener!=null){
                mListener.onAddAuthVideoClick();
            }
        });
    }

    /**
     * The holder binds the photo slots. The add view, visible only on the viewer's own page with
     * fewer than six photos, calls onAddPictureClick.
     */
    private void setupPublicPhoto(PublicPhotoViewHolder holder, UserHomePageItem item) {
        holder.bindData(item);
        holder.viewAdd.setOnClickListener(v -> {
            if(mListener!=null){
                mListener.onAddPictureClick();
            }
        });
    }

    private void setupSecretPhoto(@NonNull SecretPhotoViewHolder holder, @NonNull UserHomePageItem item) {
        holder.bindData(item);
        // The row's click handler has an empty body, so each bind replaces any earlier row click
        // with one that triggers no action.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Mirrors setupSecretPhoto. The overridden bindData reads videos instead of photos.
     */
    private void setupSecretVideo(@NonNull SecretVideoViewHolder holder, @NonNull UserHomePageItem item) {
        holder.bindData(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Fills the header row: the id text, city, follow button, remark and the nickname line with
     * its badge images.
     */
    private void setupUserInfo(@NonNull UserInfoViewHolder holder, @NonNull UserHomePageItem item) {
        User user = item.getUser();
        // The uid is formatted with %s, so uid 1024 shows as "ID: 1024".
        holder.tvId.setText(String.format("ID: %s", user.getUid()));
        // City is hidden when it is empty. It is also hidden when the stored viewer gender is 1
        // and the profile's gender is 2, whatever the city value is.
        if (TextUtils.isEmpty(user.getCity()) || ((PreferenceManager.getInstance().getUserGender() == 1&&user.getGender()==2))) {
            holder.tvCity.setText("");
            holder.tvCity.setVisibility(View.GONE);
        } else {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText(user.getCity());
        }
        boolean hasRemark = !TextUtils.isEmpty(user.getRemark_name());
        // On the viewer's own page the follow and remark views are hidden. Otherwise the follow
        // view shows only while is_fav is 0.
        if(item.isMe()){
            holder.viewFav.setVisibility(View.GONE);
            holder.viewRemark.setVisibility(View.GONE);
        }else{
            holder.viewFav.setVisibility(user.getIs_fav()==0?View.VISIBLE:View.GONE);
            holder.viewRemark.setVisibility(hasRemark?View.VISIBLE:View.GONE);
        }
        holder.tvName.setText(getNickNameSpannable(holder.tvName.getContext(),user));
        // This runs after the isMe branch and sets the remark view again, so its final visibility
        // follows hasRemark alone, including on the viewer's own page.
        if (hasRemark) {
            holder.viewRemark.setVisibility(View.VISIBLE);
            // The remark is wrapped in full-width parentheses, so a remark of Bob shows as （Bob）.
            holder.tvRemark.setText("（"+user.getRemark_name()+"）");
        } else {
            holder.viewRemark.setVisibility(View.GONE);
        }

        // hasRemark is captured at bind time, so the dialog's title and prefill reflect the remark
        // as it was when the row was last bound.
        holder.viewRemark.setOnClickListener(v -> {
            showRemarks(v.getContext(), hasRemark, item);
        });
        holder.viewFav.setOnClickListener(v -> {
            if(mListener!=null){
                mListener.onFavClick();
            }
        });
    }

    /**
     * Writes a new remark name into item 0's user and redraws that row. Item 0 must hold a user,
     * as in refreshFavButton.
     */
    public void updateRemark(String name) {
        mData.get(0).getUser().setRemark_name(name);
        notifyItemChanged(0);
    }


    /**
     * Opens the remark dialog for this item's user id. The title switches between the modify and
     * set strings, and the current remark is prefilled only when one exists.
     */
    private void showRemarks(Context context, boolean hasRemark,UserHomePageItem item) {
        SetRemarksDialog dialog = new SetRemarksDialog(context, String.valueOf(item.getUser().getUid()), R.layout.dialog_live_remark_name_edit);
        dialog.setTitle(context.getResources().getString(hasRemark ? R.string.remarks_modify : R.string.remark));
        if (hasRemark) {
            dialog.setEditText(item.getUser().getRemark_name());
        }
        // On success the new name is stored in the bound item's user and row 0 is redrawn, which
        // relies on that item being the one at position 0.
        dialog.setOnRemarksSuccessListener(new SetRemarksDialog.RemarksSuccessListener() {
            @Override
            public void remarksResult(String name) {
                item.getUser().setRemark_name(name);
                notifyItemChanged(0);
            }
        });
        dialog.show();
    }

    /**
     * Builds the nickname line by appending the nickname and space-separated placeholder dashes,
     * then covering each dash with an image span in the same order. Three dashes are always
     * present (age-gender, wealth level, live level), and one more is added for each of charm_auth
     * and talent_auth equal to 1. The append conditions here and the span conditions below must
     * therefore match, or spans land on the wrong characters.
     */
    private SpannableString getNickNameSpannable(@NonNull Context context, @NonNull User userInfo) {
        // Each "-" is a placeholder that gets replaced by an image span below
        StringBuilder str = new StringBuilder();
        // nickname must be non-null, because setAgeAndGender reads its length to find the first
        // dash.
        String nickname = userInfo.getNickname();
        str.append(nickname);
        str.append(" ");
        str.append("-");
        str.append(" ");
        str.append("-");
        str.append(" ");
        str.append("-");
        if (userInfo.getCharm_auth() == 1) {
            str.append(" ");
            str.append("-");
        }
        if (userInfo.getTalent_auth() == 1) {
            str.append(" ");
            str.append("-");
        }
        SpannableString string = new SpannableString(str);

        // index tracks the end of the last span placed, and every span covers exactly one
        // character.
        int index = 0;

        // Example: nickname Amy with only charm_auth set gives "Amy - - - -", 11 characters long.
        // The age span covers 4 to 5, wealth 6 to 7, live 8 to 9 and charm 10 to 11.
        index = setAgeAndGender(context, userInfo, string, index, nickname);

        Drawable wealth_level = AppDrawableBuilder.getWealthFullRoundDrawable(context, userInfo.getWealth_level(), OtherUtils.dpToPx(13));
        CenterImageSpan wealth_span = new CenterImageSpan(wealth_level, DynamicDrawableSpan.ALIGN_BASELINE);
        // Java evaluates arguments left to right. The first ++index steps over the space to the
        // dash and becomes the start, and the second makes the exclusive end one past it.
        string.setSpan(wealth_span, ++index, ++index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Drawable live_level = AppDrawableBuilder.getLiveLevelFullRoundDrawable(context, userInfo.getLive_level(), OtherUtils.dpToPx(13));
        CenterImageSpan live_span = new CenterImageSpan(live_level, DynamicDrawableSpan.ALIGN_BASELINE);
        string.setSpan(live_span, ++index, ++index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (userInfo.getCharm_auth() == 1) {
            Drawable charm_auth = ContextCompat.getDrawable(context, R.drawable.ic_auth_meili);
            // A drawable loaded this way starts with empty bounds, so a 16dp square is set before
            // it goes into the span. The level drawables get their 13dp size from the builder
            // instead.
            charm_auth.setBounds(0, 0, OtherUtils.dpToPx(16), OtherUtils.dpToPx(16));
            CenterImageSpan charm_span = new CenterImageSpan(charm_auth, DynamicDrawableSpan.ALIGN_BASELINE);
            string.setSpan(charm_span, ++index, ++index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (userInfo.getTalent_auth() == 1) {
            Drawable talent_auth = ContextCompat.getDrawable(context, R.drawable.ic_auth_caiyi);
            talent_auth.setBounds(0, 0, OtherUtils.dpToPx(16), OtherUtils.dpToPx(16));
            CenterImageSpan charm_span = new CenterImageSpan(talent_auth, DynamicDrawableSpan.ALIGN_BASELINE);
            string.setSpan(charm_span, ++index, ++index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return string;
    }

    /**
     * Places the gender-age badge over the first dash, which sits one position after the nickname
     * and its trailing space. For a five-letter nickname the span covers 6 to 7 and 7 is returned
     * for the next span.
     */
    private int setAgeAndGender(@NonNull Context context, @NonNull User userInfo, SpannableString string, int index, String nickname) {
        Drawable genderAndAgeDrawable = AppDrawableBuilder.getGenderAndAgeDrawable(context, String.valueOf(userInfo.getGender()), String.valueOf(userInfo.getAge()), OtherUtils.dpToPx(14));
        CenterImageSpan age = new CenterImageSpan(genderAndAgeDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
        index += nickname.length() + 1;
        string.setSpan(age, index, ++index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return index;
    }

    /**
     * Binds the title text and arrow flag. Row clicks do nothing without a listener, and only a
     * subtype of TYPE_ITEM_NEW_DYNAMIC has an action.
     */
    private void setupCommonTitle(CommonTitleViewHolder holder, UserHomePageItem item) {
        holder.titleLayout.bindData(item.getTitle(),item.isShowArrow());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener==null){
                    return;
                }
                switch (item.getSubType()){
                    case TYPE_ITEM_NEW_DYNAMIC:
                        // Uses mUserInfo's uid, not the item's user, so setUserInfo must have run
                        // before this row is tapped.
                        UserDynamicListActivity.start(v.getContext(),String.valueOf(mUserInfo.getUid()));
                        break;

                }
            }
        });
    }

    /**
     * Does the same write as refreshFavButton, and also raises refreshBanner before row 0 is
     * redrawn.
     */
    public void updateFollowStatus(int favstatus) {
        mData.get(0).getUser().setIs_fav(favstatus);

        refreshBanner=true;
        notifyItemChanged(0);

    }

    /**
     * Like the other update methods, this one writes to the user info item at position 0.
     */
    public void updateName(String string){
        // The string is stored in the remark name field, the same field that updateRemark writes.
        mData.get(0).getUser().setRemark_name(string);
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // The row count equals the item list size, so an empty list shows no rows.
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is the view type, so the types present in the data decide which
        // holders onCreateViewHolder must build.
        return mData.get(position).getType();
    }

    /**
     * Callbacks the host implements for actions the adapter does not complete itself: adding
     * photos, adding or editing the public video, and following.
     */
    public interface OnItemClickListener {
        public void onAddPictureClick();

        public void onAddAuthVideoClick();

        void onFavClick();
    }

    static class MySignViewHolder extends RecyclerView.ViewHolder {

        /**
         * Single text view that shows the signature.
         */
        private TextView tvSign;

        public MySignViewHolder(View itemView) {
            super(itemView);
            tvSign = itemView.findViewById(R.id.tv_sign);
        }
    }

    /**
     * The horizontal layout manager and nested adapter are created once per holder. Binds only
     * refresh the adapter's data.
     */
    static class NewDynamicViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rvDynamic;
        private HpDynamicItemAdapter adapter;
        private View viewAdd;

        public NewDynamicViewHolder(View itemView) {
            super(itemView);
            rvDynamic = itemView.findViewById(R.id.rv_dynamic);
            rvDynamic.setLayoutManager(new LinearLayoutManager(itemView.getContext(),LinearLayoutManager.HORIZONTAL,false));
            adapter = new HpDynamicItemAdapter();
            rvDynamic.setAdapter(adapter);
            viewAdd = itemView.findViewById(R.id.ll_add);
        }
    }

    /**
     * A flexbox layout in row direction, with wrapping and start justification, lets the base info
     * chips flow left to right onto as many lines as they need.
     */
    static class BaseInfoViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private BaseInfoItemAdapter adapter;

        public BaseInfoViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_base_info);
            FlexboxLayoutManager manager = new FlexboxLayoutManager(itemView.getContext());
            manager.setFlexDirection(FlexDirection.ROW);
            manager.setFlexWrap(FlexWrap.WRAP);
            manager.setJustifyContent(JustifyContent.FLEX_START);
            recyclerView.setLayoutManager(manager);

            adapter = new BaseInfoItemAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Holds the icon and text pairs for the three checks made in setupAuthHolder.
     */
    static class AuthViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivAuthName;
        private TextView tvAuthName;
        private ImageView ivAuthFace;
        private TextView tvAuthFace;
        private ImageView ivAuthPhone;
        private TextView tvAuthPhone;

        public AuthViewHolder(View itemView) {
            super(itemView);
            ivAuthFace = itemView.findViewById(R.id.iv_auth_face);
            tvAuthFace = itemView.findViewById(R.id.tv_auth_face);
            ivAuthName = itemView.findViewById(R.id.iv_auth_name);
            tvAuthName = itemView.findViewById(R.id.tv_auth_name);
            ivAuthPhone = itemView.findViewById(R.id.iv_auth_phone);
            tvAuthPhone = itemView.findViewById(R.id.tv_auth_phone);
        }
    }

    /**
     * Uses the same wrapping flexbox setup as BaseInfoViewHolder, here feeding interest tags.
     */
    static class TagsViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rvTags;
        private HpTagsItemAdapter adapter;

        public TagsViewHolder(View itemView) {
            super(itemView);
            rvTags = itemView.findViewById(R.id.rv_tags);
            FlexboxLayoutManager manager = new FlexboxLayoutManager(itemView.getContext());
            manager.setFlexDirection(FlexDirection.ROW);
            manager.setFlexWrap(FlexWrap.WRAP);
            manager.setJustifyContent(JustifyContent.FLEX_START);
            rvTags.setLayoutManager(manager);

            adapter = new HpTagsItemAdapter();
            rvTags.setAdapter(adapter);
        }
    }

    static class GiftViewHolder extends RecyclerView.ViewHolder {

        /**
         * No layout manager is set at creation. setupGift attaches the grid on the first bind.
         */
        RecyclerView recyclerView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_gift);
        }
    }

    /**
     * Shows the first video's cover and duration, or an add view when there is no video.
     */
    static class PublicVideoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvCover;
        TextView tvTime;
        TextView tvEdit;
        View viewAdd;

        public PublicVideoViewHolder(View itemView) {
            super(itemView);
            sdvCover = itemView.findViewById(R.id.sdv_cover);
            tvTime = itemView.findViewById(R.id.tv_time);
            viewAdd = itemView.findViewById(R.id.ll_add);
            tvEdit = itemView.findViewById(R.id.tv_edit);
        }

        public void bindData(UserHomePageItem item,OnItemClickListener listener) {
            List<Video> videos = item.getVideos();
            // Only the first video is used, whatever the list size.
            if(videos.size()>0){
                sdvCover.setImageURI(OtherUtils.getFileUrl(videos.get(0).getCover_filename()));
                sdvCover.setVisibility(View.VISIBLE);
                viewAdd.setVisibility(View.GONE);
                // The length is divided by 1000 before formatting, so 15000 is passed to
                // getTimeStr2 as 15. Zero or a negative length shows 00:00.
                tvTime.setText(videos.get(0).getLength()>0?OtherUtils.getTimeStr2(videos.get(0).getLength()/1000):"00:00");
                sdvCover.setOnClickListener(new NoDoubleClickListener(500) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // On the viewer's own page a cover tap goes to onAddAuthVideoClick.
                        // Otherwise it opens playback from the top activity with the uid, file
                        // name, avatar and limit flag.
                        if(item.isMe()){
                            if(listener!=null){
                                listener.onAddAuthVideoClick();
                            }
                        }else {
                            AuthVideoPlayActivity.play(MyApplication.getInstance().getTopAct(),
                                    String.valueOf(item.getUser().getUid()),
                                    videos.get(0).getFilename(),
                                    item.getUser().getAvatar(),
                                    item.isLimitVideo());
                        }
                    }
                });
                // For one's own video the duration is hidden and the edit label is shown in its
                // place.
                if(item.isMe()){
                    tvTime.setVisibility(View.GONE);
                    tvEdit.setVisibility(View.VISIBLE);
                }

            }else {
                // With no video, the cover, time and edit views are hidden, and the add view
                // appears only on the viewer's own page.
                tvEdit.setVisibility(View.GONE);
                sdvCover.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
                viewAdd.setVisibility(item.isMe()?View.VISIBLE:View.GONE);
            }

        }

    }

    static class PublicPhotoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Six fixed image slots in layout order. Photos beyond the sixth have no slot.
         */
        List<SimpleDraweeView> draweeViews;
        View viewAdd;

        public PublicPhotoViewHolder(View itemView) {
            super(itemView);
            draweeViews=new ArrayList<>();
            draweeViews.add(itemView.findViewById(R.id.sdv_1));
            draweeViews.add(itemView.findViewById(R.id.sdv_2));
            draweeViews.add(itemView.findViewById(R.id.sdv_3));
            draweeViews.add(itemView.findViewById(R.id.sdv_4));
            draweeViews.add(itemView.findViewById(R.id.sdv_5));
            draweeViews.add(itemView.findViewById(R.id.sdv_6));
            viewAdd = itemView.findViewById(R.id.ll_add);
        }

        public void bindData(UserHomePageItem item) {
            List<Photo> photos = item.getPhotos();
            // Under a photo limit, only the first two slots can be opened. Taps on later slots
            // show an upload prompt instead.
            int limitBound=2;
            // Holds every file name. It is built once per bind and shared by every slot's click
            // handler.
            ArrayList<String> noLimitPhoto = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                noLimitPhoto.add(photos.get(i).getFilename());
            }
            for (int i = 0; i < draweeViews.size(); i++) {
                if(i<photos.size()){
                    draweeViews.get(i).setVisibility(View.VISIBLE);
                    draweeViews.get(i).setImageURI(OtherUtils.getFileUrl(photos.get(i).getFilename()));
                    int finalI = i;
                    draweeViews.get(i).setOnClickListener(new NoDoubleClickListener(500) {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // Example with five photos and the limit on: tapping slot 1 opens the
                            // viewer at index 1 with the first two names. Tapping slot 3 shows the
                            // confirm popup, whose yes button opens EditUserInfoActivity.
                            if(item.isLimitPhoto()){
                                if (finalI < limitBound){
                                    Intent intent=new Intent(v.getContext(), PhotoViewerActivity.class);
                                    intent.putExtra("id", finalI);
                                    ArrayList<String> limitPhoto=new ArrayList<>();
                                    // Caps the list at two names. With two or fewer photos the
                                    // whole list is sent.
                                    if ( noLimitPhoto.size() > 2){
                                        limitPhoto.addAll(noLimitPhoto.subList(0, 2));
                                    }else{
                                        limitPhoto.addAll(noLimitPhoto);
                                    }
                                    intent.putStringArrayListExtra("photo_list", limitPhoto);
                                    v.getContext().startActivity(intent);
                                }else{
                                    PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setText(MyApplication.getInstance().getTopAct().getString(R.string.watch_photo_limit_tip))
                                            .setNoText(MyApplication.getInstance().getTopAct().getString(R.string.cancel))
                                            .setYesText(MyApplication.getInstance().getTopAct().getString(R.string.upload))
                                            .setYesClickListener(new NoDoubleClickListener(500) {
                                                @Override
                                                public void onNoDoubleClick(View v) {
                                                    Intent intent = new Intent(v.getContext(), EditUserInfoActivity.class);
                                                    v.getContext().startActivity(intent);
                                                }
                                            }).show(MyApplication.getInstance().getTopAct());
                                }
                            }else{
                                // Without a limit, the viewer receives every name and starts at
                                // the tapped index.
                                Intent intent=new Intent(v.getContext(), PhotoViewerActivity.class);
                                intent.putExtra("id", finalI);
                                intent.putStringArrayListExtra("photo_list", noLimitPhoto);
                                v.getContext().startActivity(intent);
                            }

                        }
                    });
                }else {
                    // Slots beyond the photo count are hidden.
                    draweeViews.get(i).setVisibility(View.GONE);
                }
            }
            // The add view shows only on one's own page with fewer than six photos, that is, while
            // a slot is still free.
            viewAdd.setVisibility((photos.size()>=6)?View.GONE:(item.isMe()?View.VISIBLE:View.GONE));
        }
    }

    /**
     * Holder for a layout that has nothing to bind.
     */
    static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    static class SecretPhotoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Four cover slots, each a container view paired with the image at the same index in
         * draweeViews.
         */
        List<View> container;
        List<SimpleDraweeView> draweeViews;

        public SecretPhotoViewHolder(View itemView) {
            super(itemView);
            container = new ArrayList<>();
            container.add(itemView.findViewById(R.id.fl_1));
            container.add(itemView.findViewById(R.id.fl_2));
            container.add(itemView.findViewById(R.id.fl_3));
            container.add(itemView.findViewById(R.id.fl_4));

            draweeViews = new ArrayList<>();
            draweeViews.add(itemView.findViewById(R.id.sdv_1));
            draweeViews.add(itemView.findViewById(R.id.sdv_2));
            draweeViews.add(itemView.findViewById(R.id.sdv_3));
            draweeViews.add(itemView.findViewById(R.id.sdv_4));
        }

        public void bindData(UserHomePageItem item) {
            List<Photo> photos = item.getPhotos();
            // All containers are reset to INVISIBLE first, so slots filled by a previous bind do
            // not keep showing. INVISIBLE keeps their space in the layout.
            for (int i = 0; i < container.size(); i++) {
                container.get(i).setVisibility(View.INVISIBLE);
            }
            // Shows at most four covers. The bounds check skips extra photos.
            for (int i = 0; i < photos.size(); i++) {
                if (i < container.size()) {
                    container.get(i).setVisibility(View.VISIBLE);
                    draweeViews.get(i).setImageURI(OtherUtils.getFileUrl(photos.get(i).getCover()));
                }
            }
        }
    }

    /**
     * Reuses the parent's slot lists and layout and overrides only the data source.
     */
    static class SecretVideoViewHolder extends SecretPhotoViewHolder {

        public SecretVideoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(UserHomePageItem item) {
            List<Video> videos = item.getVideos();
            // Runs the same reset-then-fill pass as the parent, over video covers.
            for (int i = 0; i < container.size(); i++) {
                container.get(i).setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < videos.size(); i++) {
                if (i < container.size()) {
                    container.get(i).setVisibility(View.VISIBLE);
                    draweeViews.get(i).setImageURI(OtherUtils.getFileUrl(videos.get(i).getCover()));
                }
            }
        }
    }

    static class UserInfoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views filled by setupUserInfo; viewFav and viewRemark are the tappable follow and remark
         * areas.
         */
        TextView tvName;
        TextView tvId;
        TextView tvCity;
        View viewFav;
        TextView tvRemark;
        View viewRemark;

        public UserInfoViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvId = itemView.findViewById(R.id.tv_uid);
            tvCity = itemView.findViewById(R.id.tv_city);
            viewFav = itemView.findViewById(R.id.ll_fav);
            viewRemark = itemView.findViewById(R.id.ll_remark);
            tvRemark = itemView.findViewById(R.id.tv_remark);
        }

    }

    static class CommonTitleViewHolder extends RecyclerView.ViewHolder {
        UserInfoCommonTitleLayout titleLayout;

        public CommonTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated root itself is the title layout, so the layout file's root must be a
            // UserInfoCommonTitleLayout or this cast throws.
            titleLayout = (UserInfoCommonTitleLayout) itemView;
        }
    }

}
