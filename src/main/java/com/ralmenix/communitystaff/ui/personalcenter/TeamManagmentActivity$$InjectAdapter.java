/*
 * Dagger binding that creates TeamManagmentActivity and fills its injected fields. attach resolves
 * a binding for UUMS and the members binding of BaseInjectActivity, and getDependencies reports
 * both. injectMembers sets mUUMS, then delegates to the supertype so inherited fields are filled
 * too. attach must run before get or injectMembers, since both bindings are null until then.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TeamManagmentActivity$$InjectAdapter extends Binding<TeamManagmentActivity> implements Provider<TeamManagmentActivity>, MembersInjector<TeamManagmentActivity> {
  private Binding<UUMS> mUUMS;
  private Binding<BaseInjectActivity> supertype;

  public TeamManagmentActivity$$InjectAdapter() {
    super("com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity", "members/com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity", false, com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mUUMS = (Binding<UUMS>) linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseInjectActivity>) linker.requestBinding("members/com.ralmenix.communitystaff.ui.BaseInjectActivity", com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mUUMS);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity get() {
    com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity result = new com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity();
    // get() uses the no-argument constructor and then injects the members.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity object) {
    object.mUUMS = mUUMS.get();
    // The supertype injection runs after this class's own field.
    supertype.injectMembers(object);
  }

}
