/*
 * Gives every activity its view model and binding from its two type arguments, which typeArgument
 * finds by reflection, so a subclass only names the types and supplies a layout id. DB must be a
 * class with a public constructor taking the root View, as the hand-written binding classes have.
 */
package com.zalsaro.zalsaro.app.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import java.lang.reflect.ParameterizedType

/** Sets the layout, makes its binding and view model, then runs initView and initData. */
abstract class BaseActivity<VM : BaseViewModel, DB : Any> : AppCompatActivity() {
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(getLayoutId(), null)
        setContentView(root)
        // Index 0 is VM; the provider is scoped to this activity, so it returns the same instance
        // after a configuration change.
        mViewModel = ViewModelProvider(this)[typeArgument(javaClass, 0)]
        // Index 1 is DB, built by reflection from the inflated root; a class without a (View)
        // constructor throws here.
        mDatabind = typeArgument<DB>(javaClass, 1).getConstructor(View::class.java).newInstance(root)
        initView(savedInstanceState)
        initData()
    }
}

/** The class given as type argument [index] to the generic base of [type]. */
@Suppress("UNCHECKED_CAST")
fun <T> typeArgument(type: Class<*>, index: Int): Class<T> {
    var current: Class<*> = type
    // Walks up from the runtime class until a superclass is written with type arguments. For a
    // class A declared as BaseFragment<X, Y>, A's own generic superclass already has them and the
    // loop does not run; for a subclass of A it steps up once.
    while (current.genericSuperclass !is ParameterizedType) current = current.superclass
    // The cast to Class holds only when the argument is a plain class, not a type variable or
    // another generic type.
    return (current.genericSuperclass as ParameterizedType).actualTypeArguments[index] as Class<T>
}
