package app.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.profile.HomeFragment;
import app.profile.OffersFragment;
import app.profile.ProfileFragment;
import app.profile.ProgressFragment;
import app.profile.WalletFragment;

public final class OfferPagerAdapter extends FragmentStatePagerAdapter
{

    /**
     * Must stay equal to the number of cases in getItem(). Positions 0 to 4 each have their own
     * fragment.
     */
    private final int pageCount;

    // Returns the fragment shown on the given page
    @Override
    public Fragment getItem(int position)
    {
        switch(position)
        {
        case 0:
            return new OffersFragment();
        case 1:
            return new WalletFragment();
        case 2:
            return new HomeFragment();
        case 3:
            return new ProfileFragment();
        case 4:
            return new ProgressFragment();
        // Any position outside 0 to 4 falls back to HomeFragment.
        default:
            return new HomeFragment();
        }
    }

    @Override
    public int getCount()
    {
        return this.pageCount;
    }

    public OfferPagerAdapter( FragmentManager fm)
    {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = 5;
    }
}
