/*
 * Stateless singleton HomeAction named Collapse, matched by identity because only one instance
 * exists.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Collapse : HomeAction()
