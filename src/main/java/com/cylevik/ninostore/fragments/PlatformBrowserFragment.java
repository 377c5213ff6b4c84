/*
 * Shows three stacked platform cards (Sony, Nintendo, Microsoft) that slide sideways so that only
 * the tapped platform's panel of links is shown. Tapping a link forwards a numeric code to the
 * hosting MenuActivity. The two expansion flags and the static Application.SELECTED_BROWSER are
 * the shared state. Each card listener sets the flags before its slide starts, then chains the
 * next slide or the fade-in from an animation-end callback. onViewCreated replays a tap on the
 * stored platform so that the last choice is reopened when the view is rebuilt.
 */
package com.cylevik.ninostore.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.Application;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.utilities.Utilities;

/**
 * Handles taps on the thirteen link views itself, while the three cards each get their own
 * anonymous listener inside onViewCreated.
 */
public class PlatformBrowserFragment extends Fragment implements View.OnClickListener{

    /**
     * Holds 1 until the layout pass posted in onViewCreated replaces it with the container width
     * divided by 380.
     */
    public static float SCALE_W = 1;

    /**
     * State map: Sony open = both false; Nintendo open = nintendo true and microsoft false;
     * Microsoft open = both true. Microsoft is only expanded while Nintendo is expanded, so the
     * cards always slide in a fixed order.
     */
    Boolean nintendoExpanded = true, microsoftExpanded = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_platform_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView nintendoImg = view.findViewById(R.id.nintendoImg);
        CardView nintendoCard = view.findViewById(R.id.nintendo);
        CardView microsoftCard = view.findViewById(R.id.microsoft);
        ImageView sonyImg = view.findViewById(R.id.sony);
        LinearLayout sonyLayout = view.findViewById(R.id.sonyLayout);
        LinearLayout microsoftLayout = view.findViewById(R.id.microsoftLayout);
        LinearLayout nintendoLayout = view.findViewById(R.id.nintendoLayout);

        // Every link routes to this fragment's onClick, which maps its id to a MenuActivity call.
        view.findViewById(R.id.xboxConsoles).setOnClickListener(this);
        view.findViewById(R.id.xboxOneGames).setOnClickListener(this);
        view.findViewById(R.id.xboxAccessories).setOnClickListener(this);
        view.findViewById(R.id.xbox360Games).setOnClickListener(this);
        view.findViewById(R.id.nintendo3DSGames).setOnClickListener(this);
        view.findViewById(R.id.nintendoWiiUGames).setOnClickListener(this);
        view.findViewById(R.id.nintendoSwitchGames).setOnClickListener(this);
        view.findViewById(R.id.nintendoConsoles).setOnClickListener(this);
        view.findViewById(R.id.nintendoAccessories).setOnClickListener(this);
        view.findViewById(R.id.playstation3Games).setOnClickListener(this);
        view.findViewById(R.id.playstation4Games).setOnClickListener(this);
        view.findViewById(R.id.playstationAccessories).setOnClickListener(this);
        view.findViewById(R.id.playstationConsoles).setOnClickListener(this);

        nintendoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The choice is recorded before the early return, so a tap on an already open
                // Nintendo card still stores it for the restore in onViewCreated.
                Application.SELECTED_BROWSER = "NINTANDO";

                // Flags true and false mean Nintendo is already open, so there is nothing to
                // slide.
                if(nintendoExpanded && !microsoftExpanded) return;

                sonyLayout.animate().setDuration(100).alpha(0);
                microsoftLayout.animate().setDuration(100).alpha(0);

                // The views are hidden at once while their alpha animates to 0, so a later fade to
                // 0.6 starts from transparent.
                sonyLayout.setVisibility(View.INVISIBLE);
                microsoftLayout.setVisibility(View.INVISIBLE);

                // Both flags false is the Sony state: the Nintendo card slides 260 left first, and
                // its end callback decides whether Microsoft must also move.
                if(!nintendoExpanded) {
                    nintendoExpanded = true;
                    nintendoCard.animate().setDuration(100).translationXBy(Utilities.getInstance().dp2px(-260, getActivity(), true)).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // Reached only from the Sony state, where microsoftExpanded is already
                            // false, so in practice the else branch reveals the Nintendo links
                            // directly.
                            if(microsoftExpanded) {
                                microsoftExpanded = false;
                                microsoftCard.animate().setDuration(100).translationXBy(Utilities.getInstance().dp2px(270, getActivity(), true)).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        nintendoLayout.setVisibility(View.VISIBLE);
                                        nintendoLayout.animate().setDuration(100).alpha(0.6f);
                                    }
                                });
                            }else{
                                nintendoLayout.setVisibility(View.VISIBLE);
                                nintendoLayout.animate().setDuration(100).alpha(0.6f);
                            }
                        }
                    });
                }else{
                    // Both flags true is the Microsoft state: only the Microsoft card needs to
                    // slide back 270 right before the Nintendo links fade in.
                    microsoftExpanded = false;
                    microsoftCard.animate().setDuration(100).translationXBy(Utilities.getInstance().dp2px(270, getActivity(), true)).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            nintendoLayout.setVisibility(View.VISIBLE);
                            nintendoLayout.animate().setDuration(100).alpha(0.6f);
                        }
                    });

                }
            }
        });

        ImageView microsoftImg = view.findViewById(R.id.microsoftImg);

        microsoftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Application.SELECTED_BROWSER = "MICROSOFT";

                // Both Sony and Nintendo states have microsoftExpanded false, so only those states
                // get past this check.
                if(microsoftExpanded) return;

                sonyLayout.animate().setDuration(100).alpha(0);
                nintendoLayout.animate().setDuration(100).alpha(0);

                sonyLayout.setVisibility(View.INVISIBLE);
                nintendoLayout.setVisibility(View.INVISIBLE);

                // From the Sony state the cards must open in order: Nintendo slides 260 left, then
                // in its end callback Microsoft slides 270 left, then the Microsoft links appear.
                if(!nintendoExpanded) {
                    nintendoExpanded = true;
                    nintendoCard.animate().setDuration(100).translationXBy(Utilities.getInstance().dp2px(-260, getActivity(), true)).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if(!microsoftExpanded) {
                                microsoftExpanded = true;
                                microsoftCard.animate().setDuration(100).translationXBy(Utilities.getInstance().dp2px(-270, getActivity(), true)).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        microsoftLayout.setVisibility(View.VISIBLE);
                                        microsoftLayout.animate().setDuration(100).alpha(0.6f);
                                    }
                                });
                            }
                        }
                    });

                }else{
                    // From the Nintendo state only the Microsoft card slides 270 left.
                    microsoftExpanded = true;
                    microsoftCard.animate().setDuration(100).translationXBy(Utilities.getInstance().dp2px(-270, getActivity(), true)).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            microsoftLayout.setVisibility(View.VISIBLE);
                            microsoftLayout.animate().setDuration(100).alpha(0.6f);
                        }
                    });

                }

            }
        });

        sonyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Application.SELECTED_BROWSER = "SONY";

                // Both flags false means Sony is already open.
                if(!nintendoExpanded && !microsoftExpanded) return;

                nintendoLayout.animate().setDuration(100).alpha(0);
                microsoftLayout.animate().setDuration(100).alpha(0);

                microsoftLayout.setVisibility(View.INVISIBLE);
                nintendoLayout.setVisibility(View.INVISIBLE);

                // From the Microsoft state the cards close in reverse order: Microsoft 270 right,
                // then Nintendo 260 right, and only then the Sony links fade in.
                if(microsoftExpanded){
                    microsoftExpanded = false;
                    microsoftCard.animate().setDuration(100).translationXBy(Utilities.getInstance().dp2px(270, getActivity(), true)).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if(nintendoExpanded) {
                                nintendoExpanded = false;
                                // The amounts mirror the opening slides (260 for Nintendo, 270 for
                                // Microsoft), so repeated switching returns each card to the same
                                // offset.
                                nintendoCard.animate().setDuration(100).translationXBy(Utilities.getInstance().dp2px(260, getActivity(), true)).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        sonyLayout.setVisibility(View.VISIBLE);
                                        sonyLayout.animate().setDuration(100).alpha(0.6f);
                                    }
                                });
                            }
                        }
                    });
                }else{
                    // From the Nintendo state only the Nintendo card slides back 260 right.
                    nintendoExpanded = false;
                    nintendoCard.animate().setDuration(100).translationXBy(Utilities.getInstance().dp2px(260, getActivity(), true)).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            sonyLayout.setVisibility(View.VISIBLE);
                            sonyLayout.animate().setDuration(100).alpha(0.6f);
                        }
                    });
                }

            }
        });

        final RelativeLayout marginLayout = view.findViewById(R.id.margin);

        // Posting defers the sizing until after layout, when marginLayout.getWidth() returns a
        // real width instead of 0.
        microsoftImg.post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup.LayoutParams nintendoLayoutParams = nintendoImg.getLayoutParams();
                final ViewGroup.LayoutParams sonyLayoutParams = sonyImg.getLayoutParams();
                final ViewGroup.LayoutParams microsoftLayoutParams = microsoftImg.getLayoutParams();

                // The cast forces float division. For example, a 760 px wide container gives
                // SCALE_W = 2.0.
                SCALE_W = (float) marginLayout.getWidth()/380f;

                // Each image is the container width minus a growing inset (the dp2px values for
                // 10, 30 and 60), so the Sony, Nintendo and Microsoft images get narrower in that
                // order.
                sonyLayoutParams.width = marginLayout.getWidth() - Utilities.getInstance().dp2px(10, getActivity(), true);
                nintendoLayoutParams.width = marginLayout.getWidth() - Utilities.getInstance().dp2px(30, getActivity(), true);
                microsoftLayoutParams.width = marginLayout.getWidth() - Utilities.getInstance().dp2px(60, getActivity(), true);

                sonyImg.setLayoutParams(sonyLayoutParams);
                nintendoImg.setLayoutParams(nintendoLayoutParams);
                microsoftImg.setLayoutParams(microsoftLayoutParams);
            }
        });


        // Reopen the previously selected platform
        switch (Application.SELECTED_BROWSER){
            // The flags start with both true (Microsoft open), so "NINTANDO" slides only Microsoft
            // back, and "SONY" slides Microsoft and then Nintendo back.
            case "NINTANDO":
                nintendoCard.callOnClick();
                break;

            case "SONY":
                sonyImg.callOnClick();
                break;

            case "MICROSOFT":
                // With both flags still at their initial true values, this listener returns at its
                // first check, leaving the cards where they are. Any value matching no case also
                // leaves them unchanged.
                microsoftCard.callOnClick();
                break;
        }
    }

    @Override
    public void onClick(View view) {

        // The cast assumes the host activity is a MenuActivity. Any other host would make this
        // line throw ClassCastException.
        MenuActivity menuActivity = ((MenuActivity) getActivity());

        // Game lists use codes 1 to 7 (PlayStation 3, PlayStation 4, Xbox 360, Xbox One, Wii U,
        // 3DS, Switch). Consoles and accessories use 1 for PlayStation, 2 for Nintendo and 3 for
        // Xbox. Ids matching no case do nothing.
        switch (view.getId()){
            case R.id.xboxOneGames:
                menuActivity.showGames(4);
                break;

            case R.id.xbox360Games:
                menuActivity.showGames(3);
                break;

            case R.id.xboxConsoles:
                menuActivity.showConsolesAndDevices(3);
                break;

            case R.id.xboxAccessories:
                menuActivity.showAccessories(3);
                break;

            case R.id.nintendoSwitchGames:
                menuActivity.showGames(7);
                break;

            case R.id.nintendoWiiUGames:
                menuActivity.showGames(5);
                break;

            case R.id.nintendo3DSGames:
                menuActivity.showGames(6);
                break;

            case R.id.nintendoAccessories:
                menuActivity.showAccessories(2);
                break;

            case R.id.nintendoConsoles:
                menuActivity.showConsolesAndDevices(2);
                break;

            case R.id.playstation3Games:
                menuActivity.showGames(1);
                break;

            case R.id.playstation4Games:
                menuActivity.showGames(2);
                break;


            case R.id.playstationAccessories:
                menuActivity.showAccessories(1);
                break;

            case R.id.playstationConsoles:
                menuActivity.showConsolesAndDevices(1);
                break;
        }
    }
}
