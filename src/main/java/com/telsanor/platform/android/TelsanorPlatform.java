package com.telsanor.platform.android;

/**
 * Nextmv에서 제공하는 플랫폼 타입
 * <ul>
 * 	<li>NEXTMOVE : 자체 회원</li>
 * 	<li>GOOGLE : 구글 소셜</li>
 *  <li>FACEBOOK : 페이스북 소셜</li>
 *  <li>NAVER : 네이버 소셜</li>
 *  <li>TWITTER : 트위터 소셜</li>
 *  <li>IGAWORKS : 아이구웍스</li>
 * </ul>
 *
 */
public enum TelsanorPlatform {
	/**
	 * 자체 회원
	 */
	NEXTMOVE, 
	
	/**
	 * 구글 소셜
	 */
	GOOGLE, 
	
	/**
	 * 페이스북 소셜
	 */
	FACEBOOK, 
	
	/**
	 * 네이버 소셜
	 */
	NAVER, 
	
	/**
	 * 트위터 소셜
	 */
	TWITTER, 
	
	/**
	 * 아이구웍스
	 */
	IGAWORKS
}
