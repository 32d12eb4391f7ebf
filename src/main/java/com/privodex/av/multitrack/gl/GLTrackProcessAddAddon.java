package com.privodex.av.multitrack.gl;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.creator.GLProcessCreator;
import com.privodex.lang.OptionMap;

/**
 * 1. Addon 객체 인스턴스 (StickerAddon, TextAddon)와, Process 인스턴스와의 매핑 관계 구현
 * 2. Addon 객체에 따른 Process 인스턴스 생성 로직
 * 3. 특정 Process 에 어떠한 Addon 이 적용되었는지와의 상관 관계 정보 제공 기능 제공
 */

public class GLTrackProcessAddAddon {

    /**
     * The process gets the name from getAddonProcessName so similarProcess can match it later. The
     * addon's info map is changed by adding "name". Addons other than sticker or text give null.
     */
    public static GLProcess createProcess(GLTrackProcess trackProcess, Addon addon) {
        final String addonProcessName = getAddonProcessName(addon);

        GLProcess process;

        if (addon instanceof StickerAddon) {
            OptionMap infoMap = ((StickerAddon) addon).getGLProcessInfoMap();
            infoMap.put("name", addonProcessName);

            process = GLProcessCreator.getProcess(infoMap, null, trackProcess.getGLContext());

        } else if (addon instanceof TextAddon) {
            OptionMap infoMap = ((TextAddon) addon).getGLProcessInfoMap();
            infoMap.put("name", addonProcessName);

            process = GLProcessCreator.getProcess(infoMap, null, trackProcess.getGLContext());

        } else {
            process = null;
        }

        return process;
    }

    /**
     * 인자로 넘어온 Process 가 현재 Addon 에 의해 사용된 Process 인지 식별
     */
    public static boolean similarProcess(GLTrackProcess trackProcess, GLProcess oldProcess, Addon addon) {
        final String addonProcessName = getAddonProcessName(addon);

        // The match is by name only, so changing the identifier, tag or priority breaks it.
        if (oldProcess.getName().equals(addonProcessName)) {
            return true;
        }

        return false;
    }

    public static String getAddonProcessName(Addon addon) {
        // For example, identifier "a1", tag 2 and priority 5 give "GLAddonProcess_a1_2_5". An
        // underscore inside the identifier shifts the fields that the split-based readers see.
        return "GLAddonProcess_" + addon.getIdentifierString() + "_" + addon.getLayerTag() + "_" + addon.getLayerPriority();
    }

    /**
     * Reads field 2 of the name split on "_", the layer tag (field 1 is the identifier). It returns
     * -1 for a null name or fewer than three fields, and a non-numeric field throws
     * NumberFormatException.
     */
    public static int getTag(GLTrackProcess trackProcess, GLProcess process) {
        String processName = process.getName();
        if (processName != null) {
            String[] splitedName = processName.split("_");
            if (splitedName.length >= 3) {
                return Integer.parseInt(splitedName[2]);
            }
        }

        return -1;
    }

    /**
     * Same rules as getTag, but for field 3, the layer priority, which needs at least four fields.
     */
    public static int getPriority(GLTrackProcess trackProcess, GLProcess process) {
        String processName = process.getName();
        if (processName != null) {
            String[] splitedName = processName.split("_");
            if (splitedName.length >= 4) {
                return Integer.parseInt(splitedName[3]);
            }
        }

        return -1;
    }

    /**
     * AddonTrackGroup 의 클래스 이름과 Priority 로 키 생성
     */
    public static String getAddonTrackGroupKey(AddonTrackGroup trackGroup) {
        // For example, priority 3 gives "<full class name>_3".
        return trackGroup.getClass().getName() + "_" + trackGroup.getPriority();
    }

    /**
     * Parses field 1 of the key with the same null, length and NumberFormatException rules as
     * getTag.
     */
    public static int getTrackGroupTag(String trackGroup) {
        if (trackGroup != null) {
            String[] splitedName = trackGroup.split("_");
            if (splitedName.length >= 2) {
                return Integer.parseInt(splitedName[1]);
            }
        }

        return -1;
    }

    /**
     * Field 1 of the key, the priority, with the same rules as getTrackGroupTag.
     */
    public static int getTrackGroupPriority(String trackGroup) {
        if (trackGroup != null) {
            String[] splitedName = trackGroup.split("_");
            if (splitedName.length >= 2) {
                return Integer.parseInt(splitedName[1]);
            }
        }

        return -1;
    }

}
