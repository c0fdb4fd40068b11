/*
 * Turns a server JSON reply into a model typed for ViralMessage using a new Gson instance;
 * malformed JSON is not thrown but yields an empty model with code -1 and a fixed Korean error
 * message.
 */
package com.telsanor.platform.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ViralMessageJsonModel extends BaseJsonModel<ViralMessage> {

	public static ViralMessageJsonModel fromJson(String jsonString) {
		ViralMessageJsonModel model = null;
		try {
			model = new Gson().fromJson(jsonString, ViralMessageJsonModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			model = new ViralMessageJsonModel();
			model.setCode(-1);
			model.setMessage("메시지 정보를 가져오는 중 이상이 발생하였습니다.");
		}
		return model;
	}
}
