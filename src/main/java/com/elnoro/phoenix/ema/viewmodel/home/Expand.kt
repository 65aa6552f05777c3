/*
 * Stateless singleton HomeAction named Expand, carrying no payload and matched by its single
 * instance.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Expand : HomeAction()
