package com.privodex.av.edit;

public class EditActivity extends com.privodex.app.AppActivity {
}
