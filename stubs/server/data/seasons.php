[
 {
  "season_id": "11",
  "program_id": "1",
  "season_number": "1",
  "season_description": "The first year.",
  "season_image": "http://www.castdeck.example/images/season11.jpg",
  "season_image_medium": "http://www.castdeck.example/images/season11-medium.jpg",
  "season_promo": "M7lc1UVf-VE",
  "season_type": "EPISODE_YOUTUBE",
  "youtube_start_time": "0"
 },
 {
  "season_id": "12",
  "program_id": "1",
  "season_number": "2",
  "season_description": "Back on the dance floor.",
  "season_image": "http://www.castdeck.example/images/season12.jpg",
  "season_image_medium": "http://www.castdeck.example/images/season12-medium.jpg",
  "season_promo": "http://www.radioplatform.example/media/season12.m3u8",
  "season_type": "EPISODE_HLS",
  "youtube_start_time": "0"
 },
 {
  "season_id": "21",
  "program_id": "2",
  "season_number": "1",
  "season_description": "Voices of the harbour.",
  "season_image": "http://www.castdeck.example/images/season21.jpg",
  "season_image_medium": "http://www.castdeck.example/images/season21-medium.jpg",
  "season_promo": "http://www.radioplatform.example/media/sea-voices.mp4",
  "season_type": "EPISODE_MP4",
  "youtube_start_time": "0"
 }
]
