package com.privodex.av.edit.ui.commander;

public class CategoryLayout extends com.privodex.ui.ref.RefConstraintLayout {
}
