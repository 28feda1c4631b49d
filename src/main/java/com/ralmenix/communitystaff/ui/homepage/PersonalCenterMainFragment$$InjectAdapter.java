/*
 * Dagger binding that provides and injects PersonalCenterMainFragment. attach asks the linker for
 * the UUMS binding and the BaseInjectFragment members binding, getDependencies reports both as
 * members-injection dependencies, and get builds a new fragment and fills it through
 * injectMembers. attach must run before get or injectMembers, because both read the bindings it
 * stores.
 */
package com.ralmenix.communitystaff.ui.homepage;

import com.ralmenix.communitystaff.ui.BaseInjectFragment;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A java-based injection adapter for {@link PersonalCenterMainFragment}.
 */
public final class PersonalCenterMainFragment$$InjectAdapter extends Binding<PersonalCenterMainFragment> implements Provider<PersonalCenterMainFragment>, MembersInjector<PersonalCenterMainFragment> {
  private Binding<UUMS> mUUMS;
  private Binding<BaseInjectFragment> supertype;

  public PersonalCenterMainFragment$$InjectAdapter() {
    // Passes the provider key, the members-injection key, false for not singleton, and the class
    // that requires the binding.
    super("com.ralmenix.communitystaff.ui.homepage.PersonalCenterMainFragment", "members/com.ralmenix.communitystaff.ui.homepage.PersonalCenterMainFragment", false, PersonalCenterMainFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mUUMS = (Binding<UUMS>) linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", PersonalCenterMainFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseInjectFragment>) linker.requestBinding("members/com.ralmenix.communitystaff.ui.BaseInjectFragment", PersonalCenterMainFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies for bindings/providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mUUMS);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PersonalCenterMainFragment get() {
    PersonalCenterMainFragment result = new PersonalCenterMainFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PersonalCenterMainFragment object) {
    // Sets this class's own field first, then lets the supertype binding inject the fields
    // BaseInjectFragment declares.
    object.mUUMS = mUUMS.get();
    supertype.injectMembers(object);
  }

}
