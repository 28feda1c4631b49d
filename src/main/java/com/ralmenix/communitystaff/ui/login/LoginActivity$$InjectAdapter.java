/*
 * Dagger binding for the login screen. attach looks up the UUMS binding and the members binding of
 * AbstractCommonActivity. get creates a LoginActivity through its no-argument constructor and
 * injects it. injectMembers sets mUUMS and then lets the superclass binding fill the inherited
 * fields. Both bindings are null until attach has run.
 */
package com.ralmenix.communitystaff.ui.login;

import com.ralmenix.communitystaff.ui.AbstractCommonActivity;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides LoginActivity and injects its members.
 */
public final class LoginActivity$$InjectAdapter extends Binding<LoginActivity> implements Provider<LoginActivity>, MembersInjector<LoginActivity> {
  private Binding<UUMS> mUUMS;
  private Binding<AbstractCommonActivity> supertype;

  public LoginActivity$$InjectAdapter() {
    // A non-singleton binding, keyed by the class name for provision and by the "members/" key for
    // member injection.
    super("com.ralmenix.communitystaff.ui.login.LoginActivity", "members/com.ralmenix.communitystaff.ui.login.LoginActivity", false, LoginActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mUUMS = (Binding<UUMS>) linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", LoginActivity.class, getClass().getClassLoader());
    supertype = (Binding<AbstractCommonActivity>) linker.requestBinding("members/com.ralmenix.communitystaff.ui.AbstractCommonActivity", LoginActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are reported, because construction takes no arguments.
    injectMembersBindings.add(mUUMS);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoginActivity get() {
    LoginActivity result = new LoginActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoginActivity object) {
    object.mUUMS = mUUMS.get();
    supertype.injectMembers(object);
  }

}
