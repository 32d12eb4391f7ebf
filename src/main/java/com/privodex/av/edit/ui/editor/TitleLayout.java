package com.privodex.av.edit.ui.editor;

public class TitleLayout extends com.privodex.ui.ref.RefConstraintLayout {
}
