/*
 * Dagger binding that supplies OrderStatisticsActivity and fills its injected fields. attach
 * resolves the UUMS binding and BaseInjectActivity's members binding through the Linker. get
 * builds an instance and injects it, and injectMembers sets mUUMS before handing the object to the
 * superclass binding. attach must run before get or injectMembers, because both bindings are null
 * until then.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OrderStatisticsActivity$$InjectAdapter extends Binding<OrderStatisticsActivity> implements Provider<OrderStatisticsActivity>, MembersInjector<OrderStatisticsActivity> {
  private Binding<UUMS> mUUMS;
  private Binding<BaseInjectActivity> supertype;

  public OrderStatisticsActivity$$InjectAdapter() {
    // Registers the provide key and the "members/" key for the class, with the singleton flag
    // false so each get builds a new activity.
    super("com.ralmenix.communitystaff.ui.personalcenter.OrderStatisticsActivity", "members/com.ralmenix.communitystaff.ui.personalcenter.OrderStatisticsActivity", false, OrderStatisticsActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mUUMS = (Binding<UUMS>)linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", OrderStatisticsActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseInjectActivity>)linker.requestBinding("members/com.ralmenix.communitystaff.ui.BaseInjectActivity", OrderStatisticsActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Both bindings go into the members set and none into the get set, since the activity is built
   * by its no-argument constructor.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mUUMS);
    injectMembersBindings.add(supertype);
  }

  @Override
  public OrderStatisticsActivity get() {
    OrderStatisticsActivity result = new OrderStatisticsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OrderStatisticsActivity object) {
    object.mUUMS = mUUMS.get();
    supertype.injectMembers(object);
  }

}
