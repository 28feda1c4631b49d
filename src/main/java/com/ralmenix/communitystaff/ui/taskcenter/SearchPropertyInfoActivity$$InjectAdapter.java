/*
 * Dagger adapter that creates a SearchPropertyInfoActivity and injects its UUMS field. attach()
 * resolves the UUMS binding through the linker, getDependencies() lists it for members injection,
 * and get() constructs the activity and then delegates to injectMembers(). It has no supertype
 * binding, so no superclass fields are filled here.
 */
package com.ralmenix.communitystaff.ui.taskcenter;

import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SearchPropertyInfoActivity$$InjectAdapter extends Binding<SearchPropertyInfoActivity>
    implements Provider<SearchPropertyInfoActivity>, MembersInjector<SearchPropertyInfoActivity> {
  private Binding<UUMS> mUUMS;

  public SearchPropertyInfoActivity$$InjectAdapter() {
    super("com.ralmenix.communitystaff.ui.taskcenter.SearchPropertyInfoActivity", "members/com.ralmenix.communitystaff.ui.taskcenter.SearchPropertyInfoActivity", false, SearchPropertyInfoActivity.class);
  }

  @Override public void attach(Linker linker) {
    // The binding stays null until the linker calls attach(), so get() and injectMembers() only
    // work after linking.
    mUUMS = (Binding<UUMS>) linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", SearchPropertyInfoActivity.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mUUMS);
  }

  @Override public SearchPropertyInfoActivity get() {
    SearchPropertyInfoActivity result = new SearchPropertyInfoActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SearchPropertyInfoActivity object) {
    // The UUMS binding is asked for its value on each injection, so any sharing depends on how
    // that binding is scoped.
    object.mUUMS = mUUMS.get();
  }

}
