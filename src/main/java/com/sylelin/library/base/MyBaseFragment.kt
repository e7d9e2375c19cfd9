/*
 * Adds nothing to Fragment; subclasses share it as a common base.
 */
package com.sylelin.library.base

import androidx.fragment.app.Fragment

abstract class MyBaseFragment : Fragment()
