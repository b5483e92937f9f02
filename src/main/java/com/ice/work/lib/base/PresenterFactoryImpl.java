/*
 * Reflective presenter factory. createFactory reads the CreatePresenter annotation from a view
 * class and wraps the named presenter class. createPresenter then instantiates that class through
 * its no-argument constructor.
 */
package com.ice.work.lib.base;

public class PresenterFactoryImpl<V extends IViewBase, P extends BasePresenter<V> >
        implements IPresenterFactory<V,P>
{

    private final Class<P>
            mClazzPresenter;

    private PresenterFactoryImpl(Class<P> presenterClazz){
        mClazzPresenter = presenterClazz;
    }

    @Override
    public P createPresenter() {
        if (null == mClazzPresenter) return null;

        try {
            // The presenter class needs an accessible no-argument constructor. Otherwise the
            // exception is printed and null is returned, which leaves the proxy without a
            // presenter.
            return mClazzPresenter.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 创建Presenter工厂
     */
    public static <V extends IViewBase,P extends BasePresenter<V> >  PresenterFactoryImpl<V,P> createFactory(Class<?> viewClazzWithPresenterAnno){
        // Returns null for a null class or a class without the annotation, so the screen runs
        // without a presenter.
        if (null == viewClazzWithPresenterAnno) return null;

        CreatePresenter annotation =
                viewClazzWithPresenterAnno.getAnnotation(CreatePresenter.class);
        Class<P> presenterClazz = null;
        PresenterFactoryImpl<V,P> factory = null;
        if (annotation != null){
            presenterClazz = (Class<P>) annotation.value();
            if (null != presenterClazz){
                factory = new PresenterFactoryImpl<>(presenterClazz);
            }
        }
        return factory;
    }

}
