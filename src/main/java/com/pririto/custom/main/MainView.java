/*
 * Declares what a main page screen must provide: its url and title, two dialogs, data loading,
 * startCreate and refresh.
 */
package com.pririto.custom.main;

public interface MainView {

    String getPageUrl();

    String getPageTitle();

    void showAlertDialog(final String title,final String message,final String url,final String target,final String data);

    void showConfirmDialog(String message,String title);

    void loadMainPageData();

    void startCreate(String message);

    void refreshPage();

}
