/*
 * Shows the user's profile screen as a subclass of UserFragment, binding its widgets and click
 * handlers through the AndroidAnnotations view-change mechanism. In onCreate it swaps in its own
 * OnViewChangedNotifier, registers itself and creates the preferences and API services before the
 * superclass runs. onCreateView falls back to inflating R.layout.user_fragment when the superclass
 * returns no view. When onViewCreated fires, the notifier calls onViewChanged, which looks up each
 * widget in the stored content view, attaches listeners that forward to UserFragment's handler
 * methods and finally calls onAfterViews. onDestroyView clears the content view and every widget
 * field that onViewChanged assigns.
 */
package com.quadavan.mwbox.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.common.base.ApiService_;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * HasViews lets the notifier look up widgets through internalFindViewById, and
 * OnViewChangedListener makes this instance receive the onViewChanged callback.
 */
public final class UserFragment_ extends UserFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance only; it collects the listener registered in init_ and is fired once
     * per created view from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView; it is null before the view exists and again after
     * onDestroyView, and internalFindViewById relies on that.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the static current one and returns the
        // previous one. registerOnViewChangedListener in init_ takes only the listener, so it
        // registers with whichever notifier is current; the swap must come before init_ and be
        // undone after super.onCreate so later registrations go to their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so the prefs and services are already set when the superclass's
        // onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no view, for example after onDestroyView, so every lookup in
        // onViewChanged then yields null and each listener binding is skipped.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view; only a null result leads to
        // inflating the layout. attachToRoot is false because the fragment's container adds the
        // returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.user_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so the root and all widget references are dropped
        // here; onViewChanged assigns them again when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        login = null;
        name = null;
        mini = null;
        badge = null;
        fans = null;
        follow = null;
        hzbTv = null;
        theme = null;
        chatCountTv = null;
        friendsTv = null;
        edit = null;
        userGroup = null;
        guideIv = null;
        genderImageView = null;
        head = null;
        xfksetting = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Prefs and service instances are built from the host activity and stay for the fragment's
        // lifetime, unlike the widget fields.
        userPrefs_ = new UserPrefs_(getActivity());
        // Registers with the notifier installed in onCreate, which is what makes notifyViewChanged
        // below reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApiService = MApiService_.getInstance_(getActivity());
        apiService = ApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, and passes this as HasViews, so lookups go through
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * UserFragment_.builder().build() returns a new UserFragment_ carrying the builder's argument
     * bundle.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is null when the layout has no view with that id, and the field then stays
        // null.
        login = ((TextView) hasViews.internalFindViewById(R.id.login));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        mini = ((TextView) hasViews.internalFindViewById(R.id.mini));
        badge = ((TextView) hasViews.internalFindViewById(R.id.badge));
        fans = ((TextView) hasViews.internalFindViewById(R.id.fans));
        follow = ((TextView) hasViews.internalFindViewById(R.id.follow));
        hzbTv = ((TextView) hasViews.internalFindViewById(R.id.hzbTv));
        theme = ((TextView) hasViews.internalFindViewById(R.id.theme));
        chatCountTv = ((TextView) hasViews.internalFindViewById(R.id.chatCountTv));
        friendsTv = ((TextView) hasViews.internalFindViewById(R.id.friendsTv));
        edit = ((ImageView) hasViews.internalFindViewById(R.id.edit));
        userGroup = ((ImageView) hasViews.internalFindViewById(R.id.userGroup));
        guideIv = ((ImageView) hasViews.internalFindViewById(R.id.guideIv));
        genderImageView = ((ImageView) hasViews.internalFindViewById(R.id.genderImageView));
        head = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.head));
        xfksetting = ((ToggleButton) hasViews.internalFindViewById(R.id.xfksetting));
        // Views needed only for a click listener are kept as locals rather than fields.
        View view_messageFl = hasViews.internalFindViewById(R.id.messageFl);
        View view_mapTv = hasViews.internalFindViewById(R.id.mapTv);
        View view_friendsFl = hasViews.internalFindViewById(R.id.friendsFl);
        View view_daoruTv = hasViews.internalFindViewById(R.id.daoruTv);
        View view_favoriteTv = hasViews.internalFindViewById(R.id.favoriteTv);
        View view_downloadTv = hasViews.internalFindViewById(R.id.downloadTv);
        View view_renwuTv = hasViews.internalFindViewById(R.id.renwuTv);
        View view_hzbFl = hasViews.internalFindViewById(R.id.hzbFl);
        View view_chatFl = hasViews.internalFindViewById(R.id.chatFl);
        View view_settingIv = hasViews.internalFindViewById(R.id.settingIv);
        View view_yjfkTv = hasViews.internalFindViewById(R.id.yjfkTv);
        View view_fansFl = hasViews.internalFindViewById(R.id.fansFl);
        View view_followFl = hasViews.internalFindViewById(R.id.followFl);
        View view_themeFl = hasViews.internalFindViewById(R.id.themeFl);
        View view_inviteTv = hasViews.internalFindViewById(R.id.inviteTv);
        // Each binding is guarded, so a missing id leaves that action without a listener instead
        // of throwing.
        if (view_messageFl!= null) {
            view_messageFl.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // UserFragment_.this is needed because inside the anonymous listener plain
                    // this is the listener.
                    UserFragment_.this.messageFl();
                }

            }
            );
        }
        if (view_mapTv!= null) {
            view_mapTv.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.mapTv();
                }

            }
            );
        }
        if (view_friendsFl!= null) {
            view_friendsFl.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.friendsFl();
                }

            }
            );
        }
        if (view_daoruTv!= null) {
            view_daoruTv.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.daoruTv();
                }

            }
            );
        }
        if (view_favoriteTv!= null) {
            view_favoriteTv.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.favoriteTv();
                }

            }
            );
        }
        if (view_downloadTv!= null) {
            view_downloadTv.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.downloadTv();
                }

            }
            );
        }
        if (view_renwuTv!= null) {
            view_renwuTv.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.renwuTv();
                }

            }
            );
        }
        if (view_hzbFl!= null) {
            view_hzbFl.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.hzbFl();
                }

            }
            );
        }
        if (view_chatFl!= null) {
            view_chatFl.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.chatFl();
                }

            }
            );
        }
        if (view_settingIv!= null) {
            view_settingIv.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.settingIv();
                }

            }
            );
        }
        if (view_yjfkTv!= null) {
            view_yjfkTv.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.yjfkTv();
                }

            }
            );
        }
        // edit, head, mini, login and userGroup are both fields and click targets, so they are
        // checked through the field values assigned above.
        if (edit!= null) {
            edit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.edit();
                }

            }
            );
        }
        if (head!= null) {
            head.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.head();
                }

            }
            );
        }
        if (mini!= null) {
            mini.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.mini();
                }

            }
            );
        }
        if (login!= null) {
            login.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.login();
                }

            }
            );
        }
        if (view_fansFl!= null) {
            view_fansFl.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.fansFl();
                }

            }
            );
        }
        if (view_followFl!= null) {
            view_followFl.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.followFl();
                }

            }
            );
        }
        if (view_themeFl!= null) {
            view_themeFl.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.themeFl();
                }

            }
            );
        }
        if (view_inviteTv!= null) {
            view_inviteTv.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.inviteTv();
                }

            }
            );
        }
        if (userGroup!= null) {
            userGroup.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.userGroup();
                }

            }
            );
        }
        // Called last, so every widget field is set and every listener is attached before
        // onAfterViews reads them.
        onAfterViews();
    }

    /**
     * Passes itself as the first type parameter so the inherited argument setters return
     * FragmentBuilder_ for chaining; args is the bundle those setters fill.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, UserFragment>
    {


        @Override
        public UserFragment build() {
            // Creates UserFragment_ rather than UserFragment, so the view binding above takes
            // place, while callers still get the UserFragment type.
            UserFragment_ fragment_ = new UserFragment_();
            // Arguments are set on the fresh instance before anything attaches it, which
            // setArguments requires.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
