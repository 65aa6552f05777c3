/*
 * Stateless singleton HomeAction named Start, carrying no payload and matched by its single
 * instance.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Start : HomeAction()
