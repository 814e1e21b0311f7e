/*
 * Fluent builder that, after a menu choice, shows a fragment in R.id.mainFrameLayout and closes
 * the sliding menu. Setters store the mosaic button, target fragment, allowed class names, title
 * resource and menu, and build() reads them all. build() skips the swap when the current fragment
 * already has the target's class or one of the listed class names. Otherwise addOrReplaceFragment
 * swaps in the target, trimming the "MENU_STACK" back stack entries first unless the current
 * screen is the mosaic or radio player. It then reports the title through OnMenuActionsFragments.
 */
package com.dorvanix.unicornradio.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.Logy;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;

public class PhoneMenuHelper {

    private ImageButton mMosaicImageButton;
    private Fragment mOpeningFragment;
    /**
     * Compared against Class.toString() output, so entries must read "class" plus the fully
     * qualified name; matching ignores case.
     */
    private String[] mClassNamesToMatch;
    private SlidingMenu mSlidingMenu;
    /**
     * 0 means no title; addOrReplaceFragment then skips the updateTitle callback.
     */
    private int mTitleId = 0;
    private FragmentManager fragmentManager;
    private OnMenuActionsFragments mOnMenuActionsFragments;

    public PhoneMenuHelper(FragmentManager fragmentManager, OnMenuActionsFragments onMenuActionsFragments) {
        this.fragmentManager = fragmentManager;
        this.mOnMenuActionsFragments = onMenuActionsFragments;
    }

    public PhoneMenuHelper setMosaicImageButton(ImageButton mMosaicImageButton) {
        this.mMosaicImageButton = mMosaicImageButton;
        return this;
    }

    public PhoneMenuHelper setOpeningFragment(Fragment mOpeningFragment) {
        this.mOpeningFragment = mOpeningFragment;
        return this;
    }

    public PhoneMenuHelper setClassNamesToMatch(String[] classNames) {
        this.mClassNamesToMatch = classNames;
        return this;
    }

    public PhoneMenuHelper setTitleWithResourceId(int title) {
        this.mTitleId = title;
        return this;
    }

    public PhoneMenuHelper setSlidingMenu(SlidingMenu mSlidingMenu) {
        this.mSlidingMenu = mSlidingMenu;
        return this;
    }

    /**
     * Call after the setters; with no opening fragment set, build() only closes the menu. A
     * fragment must already sit in mainFrameLayout, because its class is read without a null
     * check.
     */
    public void build() {
        if (mOpeningFragment != null) {
            //set Mosaic button visible
            if (mMosaicImageButton != null && AppSetup.isMosaic()) {
                mMosaicImageButton.setVisibility(View.VISIBLE);
            }

            // add or replace frament
            boolean ispresent = false;
            Fragment frag = fragmentManager.findFragmentById(R.id.mainFrameLayout);
            String currentClassName = frag.getClass().toString();

            // The target is compared by class, not by instance, so a new instance of the fragment
            // already shown is not swapped in.
            if (!mOpeningFragment.getClass().toString().equalsIgnoreCase(currentClassName)) {

                if (mClassNamesToMatch != null) {
                    for (String className : mClassNamesToMatch) {
                        Logy.errorLog(className);
                        Logy.errorLog(currentClassName);
                        if (className.equalsIgnoreCase(currentClassName)) {
                            ispresent = true;
                            break;
                        }
                    }
                }

                // Class names listed in mClassNamesToMatch count as already showing the target, so
                // navigating to them is skipped.
                if (!ispresent)
                    addOrReplaceFragment(frag);
            }
        }

        // Closes the menu only when it is open, since toggle() would otherwise open it.
        if (mSlidingMenu != null)
            if (mSlidingMenu.isMenuShowing())
                mSlidingMenu.toggle();
    }

    /**
     * Receives the fragment being replaced, not the one being added.
     */
    private void addOrReplaceFragment(Fragment fragment) {
        if (fragment instanceof MosaicFragment || fragment instanceof RadioPlayerFragment) {
            // keep the existing back stack when leaving MosaicFragment or RadioPlayerFragment
            fragmentManager.beginTransaction().addToBackStack("MENU_STACK")
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, mOpeningFragment, mOpeningFragment.getClass().toString())
                    .commit();
        } else {
            // Pops the earliest "MENU_STACK" entry and everything above it, so menu picks from
            // other screens do not pile up; entries above the mosaic or radio player survive.
            fragmentManager.popBackStack("MENU_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().addToBackStack("MENU_STACK")
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, mOpeningFragment, mOpeningFragment.getClass().toString())
                    .commit();
            // addtoStack other fragments
        }

        // The title is resolved from the resource id through CommonCode and sent to the host after
        // the transaction is committed.
        if (mTitleId != 0) {
            mOnMenuActionsFragments.updateTitle(CommonCode.getString(mTitleId));
        }
    }

    public interface OnMenuActionsFragments {
        void updateTitle(String title);
    }

}
