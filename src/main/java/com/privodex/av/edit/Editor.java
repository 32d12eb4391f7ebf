package com.privodex.av.edit;

public class Editor extends EditorBase {
}
