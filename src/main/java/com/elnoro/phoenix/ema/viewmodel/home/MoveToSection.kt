/*
 * HomeAction holding a section name; data class equality compares that string by value.
 */
package com.elnoro.phoenix.ema.viewmodel.home

data class MoveToSection(val sectionName: String) : HomeAction()
